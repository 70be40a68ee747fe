/*
 * Singleton holding three production/test domain pairs and a production flag. init fills in the
 * pairs, and setRunAsProduction picks which member of each pair the getters return. Until init
 * runs, every domain getter returns null.
 */
package org.belsaria.pashanhu;

public class JMFEnvironment {

  private static JMFEnvironment sEnvironment = new JMFEnvironment();
  /**
   * Defaults to false, so the test domains are served until setRunAsProduction(true) is called.
   */
  private boolean isProduction;

  private String mProductionDomain;
  private String mTestDomain;
  private String mProductionApiDomain;
  private String mTestApiDomain;
  private String mProductionStaticDomain;
  private String mTestStaticDomain;

  public static void init(String productionDomain, String testDomain, String productionApiDomain,
      String testApiDomain, String productionStaticDomain, String testStaticDomain) {
    sEnvironment.mProductionDomain =  productionDomain;
    sEnvironment.mTestDomain = testDomain;
    sEnvironment.mProductionApiDomain = productionApiDomain;
    sEnvironment.mTestApiDomain = testApiDomain;
    sEnvironment.mProductionStaticDomain = productionStaticDomain;
    sEnvironment.mTestStaticDomain = testStaticDomain;
  }

  public static void setRunAsProduction(boolean isProduction) {
    sEnvironment.isProduction = isProduction;
  }

  public static String getScheme() {
    if (sEnvironment.isProduction) {
      return "https";
    } else {
      return "https";
    }
  }

  public static String getDomainWithScheme() {
    return getScheme() + "://" + getDomain();
  }

  public static String getDomain() {
    return sEnvironment.isProduction ? sEnvironment.mProductionDomain : sEnvironment.mTestDomain;
  }

  /**
   * A fixed leading-dot domain regardless of mode; the application writes all of its cookies here.
   */
  public static String getCookieDomain() {
    return ".portal.example";
  }

  public static String getApiDomain() {
    return sEnvironment.isProduction ? sEnvironment.mProductionApiDomain : sEnvironment.mTestApiDomain;
  }

  public static String getApiDomainWithScheme() {
    return getScheme() + "://" + getApiDomain();
  }

  public static String getStaticDomain() {
    return sEnvironment.isProduction ? sEnvironment.mProductionStaticDomain : sEnvironment.mTestStaticDomain;
  }

  public static boolean isProduction() {
    return sEnvironment.isProduction;
  }
}
