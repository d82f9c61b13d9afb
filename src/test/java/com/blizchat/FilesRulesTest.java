package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import app.share.MarkFileBytesRequest;
import app.share.NamedNotice;
import app.share.ParsedResult;
import app.share.ProtoParser;
import app.share.RequestKey;
import app.share.SendFileRequest;
import app.share.SetFileStateRequest;
import app.share.UploadResponse;

/** The rules the file transfers rest on, as the server keeps files by md5 and size. */
@RunWith(RobolectricTestRunner.class)
public class FilesRulesTest {

    static int post(String url, byte[] bytes, int from, int length) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        post.getOutputStream().write(bytes, from, length);
        return post.getResponseCode();
    }

    @Test
    public void chunksCountOnlyWhenTheirBytesCameAndAWaitingDownloaderHearsWhenTheFileIsWhole() throws Exception {
        Peer sender = Harness.peer("5551660");
        Peer receiver = Harness.peer("5551661");
        byte[] bytes = new byte[ShareJobsTest.CUT + 10];
        new Random(5).nextBytes(bytes);
        String md5 = ShareJobsTest.md5(bytes);
        SendFileRequest request = new SendFileRequest();
        request.md5 = md5;
        request.fileName = "x.bin";
        request.length = bytes.length;
        request.fileSize = bytes.length;
        request.cutSize = ShareJobsTest.CUT;
        UploadResponse manifest = ProtoParser.parseInto(new UploadResponse(), sender.call(2400, request).body);
        assertEquals(2, manifest.chunks.size());
        assertEquals(2, manifest.remoteUrls.size());

        SetFileStateRequest done = new SetFileStateRequest();
        done.md5 = md5;
        done.length = bytes.length;
        done.state = 1;
        assertEquals("a chunk whose bytes never came", 404, sender.call(2401, done).statusCode);
        assertEquals("a chunk of the wrong size", 400, post(manifest.remoteUrls.get(1), bytes, 0, 9));
        assertEquals(200, post(manifest.remoteUrls.get(1), bytes, ShareJobsTest.CUT, 10));
        assertEquals(200, sender.call(2401, done).statusCode);

        MarkFileBytesRequest ask = new MarkFileBytesRequest();
        ask.md5 = md5;
        ask.length = bytes.length;
        ask.indices = new int[]{1};
        ParsedResult plan = ProtoParser.parseInto(new ParsedResult(), receiver.call(2402, ask).body);
        assertEquals(2, plan.chunks.size());
        assertTrue("nothing the receiver lacks is on the server yet", plan.remoteUrls == null || plan.remoteUrls.isEmpty());

        assertEquals(200, post(manifest.remoteUrls.get(0), bytes, 0, ShareJobsTest.CUT));
        done.state = 0;
        assertEquals(200, sender.call(2401, done).statusCode);
        RequestKey notice = receiver.awaitPush(6300);
        NamedNotice named = ProtoParser.parseInto(new NamedNotice(), notice.payload);
        assertEquals(md5, named.name);
        assertEquals(bytes.length, named.id);

        UploadResponse again = ProtoParser.parseInto(new UploadResponse(), sender.call(2400, request).body);
        assertEquals("a whole file is not uploaded again", 3, again.status);
        assertTrue(again.remoteUrls.isEmpty());
        sender.close();
        receiver.close();
    }
}
