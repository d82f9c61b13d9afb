/*
 * Runs the system ping tool as a child process, reads all of its output into one text, then pulls
 * the sent and received counts and the average round trip from that text. Each call fills a new
 * PingResult. Any exception leaves success false with the exception's message. Once started, the
 * process is destroyed in every case.
 */
package app.share;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings an address with the system's ping tool and reads back how many replies came and the
 * average round trip.
 */
public final class PingUtil {

    private static final String PING = "/system/bin/ping";
    /**
     * Matches a summary such as "4 packets transmitted, 3 received": group 1 is the number sent
     * and group 2 the number received.
     */
    private static final Pattern RECEIVED = Pattern.compile("(\\d+) packets transmitted, (\\d+) (?:packets )?received");
    /**
     * Takes the second slash-separated value after "= ", the average of a min/avg/max line.
     */
    private static final Pattern RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    /** The outcome: success when any reply came, the share of replies (0 to 1) and the average round trip in ms. */
    public static class PingResult {
        public boolean success;
        public float recvPercent;
        public float avgTime = -1;
        public String message;
    }

    private PingUtil() {
    }

    public static PingResult ping(int count, String address) {
        PingResult result = new PingResult();
        Process process = null;
        try {
            // count is raised to at least 1, and error output is merged so that a single reader
            // drains both streams.
            process = new ProcessBuilder(PING, "-c", String.valueOf(Math.max(1, count)), "-W", "2", address)
                    .redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            process.waitFor();
            Matcher received = RECEIVED.matcher(output);
            if (received.find()) {
                int sent = Integer.parseInt(received.group(1));
                int got = Integer.parseInt(received.group(2));
                // For example, 4 sent and 3 received gives 0.75, while 0 sent gives 0 rather than
                // a division by zero.
                result.recvPercent = sent > 0 ? got / (float) sent : 0f;
                result.success = got > 0;
            }
            Matcher rtt = RTT.matcher(output);
            if (rtt.find()) {
                result.avgTime = Float.parseFloat(rtt.group(1));
            }
            if (!result.success) {
                result.message = String.format(Locale.US, "no reply from %s", address);
            }
        } catch (Exception e) {
            result.message = e.getMessage();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
