/*
 * Stand-in for MoneyManager's report server (http://reports.example/report.aspx),
 * which cannot be had here. It listens on 127.0.0.1; the emulator's JVM reaches it
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * It does the server's work from what ReportUploader sends: a POST whose body is a
 * header line (version 2, date, title, note and five platform fields, '|'-separated)
 * then one line a transaction (date|title|note|amount). A well-formed report is
 * appended to FILE and answered "OK"; anything else gets an HTTP error and a reason.
 *
 * Run: java stubs/ReportServer.java PORT FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class ReportServer {

  static final String DATE = "\\d{1,2}/\\d{1,2}/\\d{4}";
  static final String AMOUNT = "-?\\d+\\.\\d\\d";

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    Path file = Paths.get(args[1]);
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/report.aspx", exchange -> receive(exchange, file));
    server.start();
    System.out.println("report server on 127.0.0.1:" + port + ", reports to " + file);
  }

  static void receive(HttpExchange exchange, Path file) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String error = "POST".equals(exchange.getRequestMethod()) ? check(body) : "POST only";
    if (error == null) {
      Files.write(file, body.getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    byte[] answer = (error == null ? "OK" : error).getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }

  /** Returns why a report is not well formed, or null when it is. */
  static String check(String body) {
    if (!body.endsWith("\n")) {
      return "the report does not end with a line";
    }
    String[] lines = body.split("\n");
    String[] header = lines[0].split("\\|", -1);
    if (header.length != 9) {
      return "the header has " + header.length + " fields, not 9";
    }
    if (!header[0].equals("2")) {
      return "unknown report version " + header[0];
    }
    if (!header[1].matches(DATE)) {
      return "bad report date " + header[1];
    }
    for (int i = 1; i < lines.length; i++) {
      String[] field = lines[i].split("\\|", -1);
      if (field.length != 4) {
        return "line " + i + " has " + field.length + " fields, not 4";
      }
      if (!field[0].matches(DATE) || !field[3].matches(AMOUNT)) {
        return "line " + i + " has a bad date or amount";
      }
    }
    return null;
  }
}
