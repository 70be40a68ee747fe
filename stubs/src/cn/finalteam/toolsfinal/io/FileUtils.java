// Stand-in for toolsfinal's FileUtils (not served by any registry): the app only uses sizeOf(File),
// which commons-io's FileUtils (served, on the class path) provides.
package cn.finalteam.toolsfinal.io;

public class FileUtils extends org.apache.commons.io.FileUtils {
}
