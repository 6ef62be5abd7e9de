/*
 * Runs PrinterClient under Robolectric against the two stub services and checks the state they
 * record: paper log, started flag, density and listeners. Every test builds a fresh client through
 * client(), which resets the cached instance and reinstalls both services. It keeps the service
 * the model must reach in service and the one it must never touch in other. Most checks go through
 * assertPaper, which needs exactly the given entries on service and nothing on other.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import callback.InitCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;

import detector.PrinterDetector;
import stubs.StubPrinterService;

// Each job runs on both paths: the F100 model reaches only the F100 service, any other model only the generic one.
@RunWith(RobolectricTestRunner.class)
public class PrinterClientTest {
    /**
     * Any model but F100 takes the generic path, so "other" stands for all of them.
     */
    private static final String[] MODELS = {"F100", "other"};

    private StubPrinterService service;
    private StubPrinterService other;
    /**
     * Counted by the listener lambdas and reset for each model in the listener test.
     */
    private int errors;

    // Sets the model, registers both services with the host and gets the client as an app does.
    private PrinterClient client(String model) {
        ShadowBuild.setModel(model);
        StubPrinterService[] services = StubPrinterService.install();
        boolean f100 = "F100".equals(model);
        // install returns {F100, generic}, so index 0 belongs to the F100 model.
        service = services[f100 ? 0 : 1];
        other = services[f100 ? 1 : 0];
        // Without this, getInstance would hand back the client made for the previous model.
        PrinterClient.instance = null;
        return PrinterClient.getInstance(RuntimeEnvironment.getApplication());
    }

    // Both printers started, so a call that reaches the wrong service shows on its paper.
    private PrinterClient started(String model) {
        PrinterClient client = client(model);
        client.initPrinter();
        other.started = true;
        return client;
    }

    private void assertPaper(String... entries) {
        assertEquals(Arrays.asList(entries), service.paper);
        assertEquals(Collections.emptyList(), other.paper);
    }

    @Test
    public void getInstanceWhileTheServiceOfTheDeviceTypeAnswers() {
        Context first = RuntimeEnvironment.getApplication();
        // No provider is registered yet in this test, so no client is made.
        assertNull(PrinterClient.getInstance(first));
        for (String model : MODELS) {
            PrinterClient client = client(model);
            assertNotNull(client);
            // A different Context still gets the cached client, and the client keeps the first
            // context it was given.
            assertSame(client, PrinterClient.getInstance(new ContextWrapper(first)));
            assertSame(first, client.context);
            // Removing only the provider of the model's own type is enough. getInstance checks the
            // service on every call and returns null even when a client is cached.
            ShadowContentResolver.registerProviderInternal("F100".equals(model) ?
                    PrinterDetector.F100_AUTHORITY : PrinterDetector.AUTHORITY, null);
            assertNull(PrinterClient.getInstance(first));
        }
    }

    @Test
    public void createStartsThePrinterOnTheWorker() throws InterruptedException {
        for (String model : MODELS) {
            PrinterClient client = client(model);
            String[] thread = new String[1];
            CountDownLatch done = new CountDownLatch(1);
            client.create(new InitCallback() {
                @Override
                public void onInitialized() {
                    thread[0] = Thread.currentThread().getName();
                    done.countDown();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The callback runs on the worker thread, not on the test thread.
            assertEquals("EmojiCompatInitializer", thread[0]);
            assertTrue(service.started);
            assertFalse(other.started);
        }
    }

    @Test
    public void registerListenerHearsTheServiceAndNoService() {
        for (String model : MODELS) {
            PrinterClient client = client(model);
            errors = 0;
            client.registerListener(() -> errors++);
            // The service is not started, so the stub reports an error to each listener. That
            // gives one onError, and nothing reached other's list.
            client.printText("not started");
            assertEquals(1, errors);
            assertTrue(other.listeners.isEmpty());
            StubPrinterService.uninstall();
            // With no service answering, registerListener calls onError once by itself.
            client.registerListener(() -> errors++);
            assertEquals(2, errors);
        }
    }

    @Test
    public void printTextSendsUpTo2047Characters() {
        for (String model : MODELS) {
            PrinterClient client = started(model);
            client.printText("x".repeat(2047));
            // Only the 2047-character line reaches paper. The 2048-character line and null are not
            // sent, since the stub would have logged a sent null as the entry "text null".
            client.printText("x".repeat(2048));
            client.printText(null);
            assertPaper("text " + "x".repeat(2047));
        }
    }

    @Test
    public void printBitmapSendsUpToSize380() {
        for (String model : MODELS) {
            PrinterClient client = started(model);
            // 381 is one over the limit, so only the 380 bundle is printed.
            for (int size : new int[] {380, 381}) {
                Bundle bundle = new Bundle();
                bundle.putInt("size", size);
                client.printBitmap(bundle);
            }
            assertPaper("bitmap size 380");
        }
    }

    @Test
    public void setDensity() {
        for (String model : MODELS) {
            // setDensity does not need a started printer, and other keeps its default 0.
            client(model).setDensity(9);
            assertEquals(9, service.density);
            assertEquals(0, other.density);
        }
    }

    @Test
    public void feedPaper() {
        for (String model : MODELS) {
            started(model).feedPaper();
            assertPaper("feed");
        }
    }

    @Test
    public void cutPaper() {
        for (String model : MODELS) {
            started(model).cutPaper();
            assertPaper("cut");
        }
    }

    @Test
    public void stopPrinting() {
        for (String model : MODELS) {
            PrinterClient client = started(model);
            // Only the model's service stops; other stays started from started().
            client.stopPrinting();
            assertFalse(service.started);
            assertTrue(other.started);
        }
    }

    @Test
    public void initPrinter() {
        for (String model : MODELS) {
            client(model).initPrinter();
            assertTrue(service.started);
            assertFalse(other.started);
        }
    }

    @Test
    public void printTestPage() {
        for (String model : MODELS) {
            started(model).printTestPage();
            assertPaper("test page");
        }
    }
}
