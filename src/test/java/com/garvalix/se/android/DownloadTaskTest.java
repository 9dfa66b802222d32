/*
 * Checks DownloadTask against a local HTTP server. The one served file must be saved in the app's
 * files folder with its bytes unchanged, and a path the server lacks must fail. After the server
 * stops, the same good URL must fail too. GroundyTask.run executes the task on the test thread, so
 * each result is ready when download returns.
 */
package com.garvalix.se.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesTheFileUnderItsNameAndFailsOnA404OrAnUnreachableHost() throws Exception {
        byte[] recording = "ID3 recording".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back below; only the loopback
        // interface is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this exact path is served; a request for any other file gets the server's default
        // 404.
        server.createContext("/items/01AL-FATIHAH.mp3", exchange -> {
            exchange.sendResponseHeaders(200, recording.length);
            exchange.getResponseBody().write(recording);
            exchange.close();
        });
        server.start();
        String items = "http://127.0.0.1:" + server.getAddress().getPort() + "/items/";
        try {
            assertTrue(download(items + "01AL-FATIHAH.mp3").isSuccess());
            // The expected file name is the URL's last path segment.
            assertArrayEquals(recording, Files.readAllBytes(new File(context.getFilesDir(), "01AL-FATIHAH.mp3").toPath()));
            assertFalse(download(items + "02AL-BAQARAH.mp3").isSuccess());
        } finally {
            server.stop(0);
        }
        // Runs after the server has stopped, so the connection is refused and the task must report
        // failure.
        assertFalse(download(items + "01AL-FATIHAH.mp3").isSuccess());
    }

    /**
     * Passes the URL under DownloadTask.PARAM_URL and returns whatever the task reports.
     */
    private TaskResult download(String url) {
        Bundle args = new Bundle();
        args.putString(DownloadTask.PARAM_URL, url);
        return GroundyTask.run(new DownloadTask(), context, args);
    }
}
