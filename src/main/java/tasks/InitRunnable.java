/*
 * The background setup that PrinterClient.create schedules: it starts the printer through the
 * client and reports to the callback. The pool ends its one thread by itself after 15 idle
 * seconds, so the executor and the int are taken and not used further.
 */
package tasks;

import callback.InitCallback;

import java.util.concurrent.ThreadPoolExecutor;

import printer.PrinterClient;

public class InitRunnable implements Runnable {
    private final PrinterClient client;
    private final InitCallback callback;

    public InitRunnable(PrinterClient client, InitCallback callback, ThreadPoolExecutor executor, int i) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            client.initPrinter();
        } catch (Throwable throwable) {
            callback.onFailed(throwable);
            return;
        }
        callback.onInitialized();
    }
}
