// Stand-in for the web server that serves the test page and its /cgi-bin/ scripts.
// GET serves the folder's files; POST /cgi-bin/<name> appends the posted body to <name>.log in
// that folder and replies with a page whose <BODY> says what was stored.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Unlike a real server, nothing under /cgi-bin/ is ever run: each POST there only appends its body
 * to a log file.
 */
public class SiteServer {

   public static void main(String[] args) throws IOException {
      int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
      start(new File(args[0]), port);
      System.out.println("serving " + args[0] + " on port " + port);
   }

   public static HttpServer start(File folder, int port) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
      server.createContext("/", ex -> {
         try {
            handle(folder, ex);
         } finally {
            ex.close();
         }
      });
      server.start();
      return server;
   }

   private static void handle(File folder, HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getPath();
      // Only a POST takes this branch; a GET under /cgi-bin/ is served as a static file.
      if (path.startsWith("/cgi-bin/") && ex.getRequestMethod().equals("POST")) {
         String name = new File(path).getName();
         byte[] body = ex.getRequestBody().readAllBytes();
         File log = new File(folder, name + ".log");
         try (OutputStream out = new FileOutputStream(log, true)) {
            out.write(body);
         }
         String reply = "<HTML>\n<BODY>\nStored " + body.length + " bytes in " + log.getName()
            + ", now " + log.length() + " bytes\n</BODY>\n</HTML>\n";
         send(ex, 200, "text/html", reply.getBytes("ISO-8859-1"));
         return;
      }
      File file = new File(folder, path);
      if (path.contains("..") || !file.isFile()) {
         send(ex, 404, "text/plain", ("not found: " + path + "\n").getBytes("ISO-8859-1"));
         return;
      }
      String type = Files.probeContentType(file.toPath());
      send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
   }

   private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(code, data.length);
      ex.getResponseBody().write(data);
   }
}
