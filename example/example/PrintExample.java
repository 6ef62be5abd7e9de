/*
 * The one short example: registers the stand-in printer service with Robolectric, the Android
 * host here, then does what a calling app does. Run it as the README says, with -Dtext (lines
 * split at |) and -Dmodel (F100 or another model).
 */
package example;

import android.os.Build;
import android.os.Bundle;

import callback.InitCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import printer.PrinterClient;
import stubs.StubPrinterService;

@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    @Test
    public void run() throws InterruptedException {
        // Build.MODEL picks the path: only "F100" makes PrinterDetector use the F100 service, and
        // any other value uses the generic one.
        ShadowBuild.setModel(System.getProperty("model", "F100"));
        // Both services answer, as on a device; the returned array is kept only to print their
        // state at the end.
        StubPrinterService[] services = StubPrinterService.install();
        // Null when the service of this model's type does not answer.
        PrinterClient client = PrinterClient.getInstance(RuntimeEnvironment.getApplication());
        if (client == null) {
            System.out.println("No printer service on " + Build.MODEL);
            return;
        }
        // create runs the setup on a worker thread, so the latch holds the prints back until one
        // of the two callbacks has run, or for at most 10 seconds.
        CountDownLatch done = new CountDownLatch(1);
        client.create(new InitCallback() {
            @Override
            public void onInitialized() {
                System.out.println("create: printer started on " + Thread.currentThread().getName());
                done.countDown();
            }

            @Override
            public void onFailed(Throwable throwable) {
                System.out.println("create failed: " + throwable);
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        client.registerListener(() -> System.out.println("onError: the service reported an error"));
        // split takes a regular expression, so the bar is escaped; the default gives the two lines
        // Hello and printer.
        for (String line : System.getProperty("text", "Hello|printer").split("\\|")) {
            client.printText(line);
        }
        Bundle bitmap = new Bundle();
        // The stub service logs the bundle's size; the tests show that sizes above 380 are not
        // sent.
        bitmap.putInt("size", 200);
        client.printBitmap(bitmap);
        client.setDensity(3);
        client.feedPaper();
        client.cutPaper();
        client.printTestPage();
        // The stopped service does not print the next line; it calls onError on each registered
        // listener instead, so the example shows the error message.
        client.stopPrinting();
        System.out.println("printing after stopPrinting:");
        client.printText("after stop");
        for (StubPrinterService service : services) {
            System.out.println(service);
        }
    }
}
