package com.melbedex.servlets.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbedex.agent.AgentConsole;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * End to end on the host agent stand-in: the "generate images" button of a report
 * page shows its graphs as JPEG images, and logoff deletes them.
 */
public class ShowGraphImagesTest {

    @Test
    public void reportGraphsAreShownAsImagesUntilLogoff() throws Exception {
        AgentConsole c = AgentConsole.logon();
        String report = c.web.get("/servlet/ApplicationByteGraph?HostName=" + c.hostName).body();
        assertTrue(report.contains("<applet"));

        String page = c.web.get("/servlet/ShowGraphImages").body();

        Matcher img = Pattern.compile("<img src=\"(/graphimages/[^\"]+\\.jpg)\" width=\"(\\d+)\" height=\"(\\d+)\"").matcher(page);
        HttpClient client = HttpClient.newHttpClient();
        List<URI> images = new ArrayList<URI>();
        while (img.find()) {
            URI uri = URI.create(c.web.get("/").uri().resolve(img.group(1)).toString());
            HttpResponse<byte[]> jpeg = client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, jpeg.statusCode());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg.body()));
            assertEquals(Integer.parseInt(img.group(2)), image.getWidth());
            assertEquals(Integer.parseInt(img.group(3)), image.getHeight());
            images.add(uri);
        }
        assertTrue(page, images.size() > 0);

        c.servlet("WinHome");
        for (URI uri : images) {
            assertEquals(404, client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
        }
    }
}
