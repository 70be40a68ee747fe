/*
 * Drives a publicity's attachment-upload page end to end under Robolectric, against the test
 * server held by the AppTestEnv rule. The test first seeds three attachments through the
 * repository, with one request dropped along the way. It then opens the page, adds an image and a
 * file through the bottom menu, and runs the upload service the page started by hand with
 * runUploads. After each step it checks the server's list and the upload button. chooseMenu lays
 * out the latest dialog's list so that its rows have view holders before it clicks one.
 */
package org.belsaria.pashanhu.topic;

import static org.belsaria.pashanhu.AppTestEnv.await;
import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.topic.attachment.AttachmentService;
import org.belsaria.pashanhu.topic.attachment.api.source.AttachmentRepository;
import org.belsaria.pashanhu.user.UserPages;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A publicity's attachments: list, pick an image or a file, upload them (also after a failed one), delete one; at most five. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Runs the upload service the page started. */
    private void runUploads() {
        // Runs main-looper tasks due within the next 400 ms first, so a service start the page
        // posted for later is already in the queue read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent service = shadowOf(env.app).getNextStartedService();
        assertEquals(AttachmentService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so it is built from the captured intent here
        // and given one command, with no flags and start id 1.
        Robolectric.buildService(AttachmentService.class, service).create().startCommand(0, 1);
    }

    /** Chooses a row of the bottom menu that is showing. */
    private static void chooseMenu(int row) {
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView rows = AppTestEnv.find(menu.getWindow().getDecorView(), RecyclerView.class);
        // The dialog's list is measured and laid out by hand so its rows get view holders; before
        // layout, findViewHolderForAdapterPosition returns null for them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        click(rows.findViewHolderForAdapterPosition(row).itemView);
    }

    @Test
    public void aPickedImageAndFileAreUploadedUpToFiveAttachmentsAndOneCanBeDeleted() throws Exception {
        env.loggedIn("13900000021");
        for (int i = 1; i <= 3; i++) {
            byte[] bytes = ("附件" + i).getBytes("UTF-8");
            if (i == 2) { // cut off mid-request: sent again, and the uploads after it arrive too
                env.server.dropNextRequest("/api2/publicity/resource/upload_v2");
            }
            // All three go to publicity 7, the id the page is opened with below, so the page
            // starts with three rows.
            await(AttachmentRepository.getInstance().uploadAttachment(() -> new ByteArrayInputStream(bytes), "notes" + i + ".txt", bytes.length, 7, null));
        }
        Activity screen = env.open("/app/attachment-upload.html?publicityId=7").get();
        RecyclerView list = screen.findViewById(R.id.rv_attachments);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View upload = screen.findViewById(R.id.btn_attachment_upload);

        // 上传图片: the picked image reaches the page as a content:// URI of the app's FileProvider.
        click(upload);
        chooseMenu(0);
        String photo = new File(UserPages.pickPhoto(env)).getName();
        // The picked image gets its row before its upload runs, so the count is already four.
        assertEquals(4, list.getAdapter().getItemCount());
        runUploads();
        waitUntil(() -> env.server.publicityAttachments(7).size() == 4);
        assertEquals(photo, env.server.publicityAttachments(7).get(3).getString("fileName"));
        assertTrue(upload.isEnabled());

        click(upload);
        chooseMenu(1);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        File plan = new File(env.app.getCacheDir(), "公示材料.pdf");
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write(new byte[2048]);
        }
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
        // Three seeded rows plus two picked ones make five, and at five the upload button is
        // disabled.
        assertFalse(upload.isEnabled());

        runUploads();
        waitUntil(() -> env.server.publicityAttachments(7).size() == 5);
        list.scrollToPosition(4);
        idle();
        // The finished upload rebinds its row in a new holder, so the row is looked up each time.
        waitUntil(() -> ((TextView) list.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.tv_attachment_meta)).getText().toString().startsWith("2.0KB"));
        // 2048 bytes shows as 2.0KB in the row, while the server keeps the file name and the exact
        // byte size.
        assertEquals("公示材料.pdf", env.server.publicityAttachments(7).get(4).getString("fileName"));
        assertEquals(2048, env.server.publicityAttachments(7).get(4).getLongValue("size"));

        list.scrollToPosition(0);
        idle();
        // The row's operation button opens the same kind of bottom menu; its first row deletes the
        // attachment from both the list and the server.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_attachment_operation));
        chooseMenu(0);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, env.server.publicityAttachments(7).size());
    }
}
