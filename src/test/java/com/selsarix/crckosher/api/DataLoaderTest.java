/*
 * Tests DataLoader end to end against a local HTTP server that answers each request path with the
 * matching file under stubs/server. A fresh server starts on a free loopback port before each test
 * and stops after it. One test stops the server early so the loader meets a closed port. Another
 * starts a second server on the port named by the server_url resource, so MainActivity's first
 * launch reaches it. Results are read back through the content resolver and ImageSaver.
 */
package com.selsarix.crckosher.api;

import static com.selsarix.crckosher.data.ItemsProviderTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.MainActivity;
import com.selsarix.crckosher.R;
import com.selsarix.crckosher.data.ItemsContract;
import com.selsarix.crckosher.data.ItemsContract.ItemsEntry;
import com.selsarix.crckosher.data.ShiursContract.ShiursEntry;
import com.selsarix.crckosher.utils.ImageSaver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Runs the loader against the stand-in's files in stubs/server, served on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private HttpServer server;

    /** Serves stubs/server on this port, or on a free one for 0. */
    private static HttpServer serveStubs(int port) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default
        // queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to stubs/server relative to the working directory, so a
            // request for /a/b reads stubs/server/a/b.
            File file = new File("stubs/server", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404 and an existing empty file gets 200, and both send -1 as the
            // length, which tells HttpServer that no body follows.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String baseUrl(HttpServer server) {
        // Reads the port actually bound rather than the one requested, since 0 was passed in
        // setUp; the trailing slash ends the base URL handed to DataLoader.
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Before
    public void setUp() throws Exception {
        server = serveStubs(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fillsTheDatabaseAndTheImagesFromTheServer() {
        // The assertions right after this call rely on run() having finished its loading on the
        // test thread.
        new DataLoader(context, baseUrl(server)).run();

        // Eight categories in alphabetical order; the third test expects the same count of eight
        // in the main list.
        assertEquals(List.of("Berachos", "Beverages", "Food", "Liquor", "Passover Foods", "Recommended Kosher Symbols",
                "Spices", "Starbucks"), column(resolver.query(ItemsEntry.CATEGORIES_URI,
                new String[]{ItemsEntry.COLUMN_CATEGORY}, null, null, null), ItemsEntry.COLUMN_CATEGORY));
        assertEquals(List.of("Juice", "Soda"), column(resolver.query(ItemsEntry.buildSubcategoriesPerCategory("Beverages"),
                null, "category = ?", new String[]{"Beverages"}, null), ItemsEntry.COLUMN_SUBCATEGORY));
        // Suggestions match the typed text, lower-cased, by prefix.
        assertEquals(List.of("Vodka"), column(resolver.query(ItemsContract.BASE_CONTENT_URI.buildUpon()
                .appendPath("search_suggest_query").appendPath("Vod").appendQueryParameter("limit", "5").build(),
                null, null, null, null), ItemsEntry.COLUMN_NAME));
        assertEquals(List.of("Brachos", "Shabbos"), column(resolver.query(ShiursEntry.CATEGORIES_URI,
                new String[]{ShiursEntry.COLUMN_CATEGORY}, null, null, null), ShiursEntry.COLUMN_CATEGORY));
        assertEquals(List.of("Blech and hot plates"), column(resolver.query(ShiursEntry.buildShiurDetails("2"),
                null, null, null, null), ShiursEntry.COLUMN_HALACHA));

        // The image is read back by file and directory name, so this also checks where the loader
        // saved it.
        Bitmap picture = new ImageSaver(context).setFileName("crc.png").setDirectoryName("images").load();
        assertNotNull(picture);
        // Checking one pixel's colour shows the image was decoded as a real bitmap, not only that
        // a file exists.
        assertEquals(Color.rgb(0xc6, 0x28, 0x28), picture.getPixel(32, 32));
    }

    @Test
    public void anUnreachableServerLeavesTheDatabaseEmpty() {
        // The URL is captured before the server stops, so the loader is given a port with nothing
        // listening on it.
        String base = baseUrl(server);
        server.stop(0);
        new DataLoader(context, base).run();

        assertEquals(List.of(), column(resolver.query(ItemsEntry.CATEGORIES_URI,
                new String[]{ItemsEntry.COLUMN_CATEGORY}, null, null, null), ItemsEntry.COLUMN_CATEGORY));
        // A failed load saves no image, so ImageSaver finds nothing and returns null.
        assertNull(new ImageSaver(context).setFileName("crc.png").setDirectoryName("images").load());
    }

    @Test
    public void theFirstStartLoadsFromTheServerThatTheSettingNames() throws Exception {
        // The server_url resource must carry an explicit port; for a URL without one getPort
        // returns -1, which InetSocketAddress rejects.
        HttpServer standIn = serveStubs(new URL(context.getString(R.string.server_url)).getPort());
        try {
            RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);
            // Polls at most 500 times at 20 ms, about ten seconds, idling the main looper each
            // time so posted work reaches the adapter; the loop stops as soon as the list shows a
            // child.
            for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(8, list.getAdapter().getItemCount());
        } finally {
            // Stopped in finally so the fixed port is freed even when an assertion fails; tearDown
            // stops only the field server.
            standIn.stop(0);
        }
    }
}
