// Stand-in for the game's score server at www.acmegames.example, which can't be had here. It keeps
// the submitted scores while it runs and answers the global top list in the "name~~score~~..."
// form the MIDlet reads. Listens on 127.0.0.1 only: java stubs/ScoreServer.java PORT
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
  // name and score of each submission, highest score first, ties in the order they came; one
  // connection is served at a time
  static List<String[]> entries = new ArrayList<String[]>();

  public static void main(String[] args) throws Exception
  {
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
    System.out.println("score server on 127.0.0.1:" + args[0]);
    while (true)
      try (Socket socket = server.accept())
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String[] request = in.readLine().split(" ");
        for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine())
          ;
        // A space in the URL breaks the request line into more than three parts.
        String body = request.length == 3 && request[2].startsWith("HTTP/") ? answer(new URI(request[1])) : null;
        String response = (body == null ? "HTTP/1.0 400 Bad Request" : "HTTP/1.0 200 OK") +
          "\r\nContent-Length: " + (body == null ? 0 : body.length()) + "\r\nConnection: close\r\n\r\n" +
          (body == null ? "" : body);
        socket.getOutputStream().write(response.getBytes("ISO-8859-1"));
      }
      catch (Exception e)
      {
        // a connection that closed early or sent no request
      }
  }

  // the body for a request, or null for a bad one
  static String answer(URI uri) throws Exception
  {
    Map<String, String> params = new HashMap<String, String>();
    if (uri.getRawQuery() != null)
      for (String pair : uri.getRawQuery().split("&"))
        if (pair.indexOf('=') > 0)
          params.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));

    if (uri.getPath().equals("/backend/scoresubmission.asp"))
    {
      String score = params.get("score");
      if (score == null || !score.matches("\\d+"))
        return null;
      int i = 0;
      while (i < entries.size() && Integer.parseInt(entries.get(i)[1]) >= Integer.parseInt(score))
        i++;
      entries.add(i, new String[]{params.get("name"), score});
      return "";
    }
    if (uri.getPath().equals("/backend/globalhighscore.asp"))
    {
      int top = Integer.parseInt(params.getOrDefault("top", "10"));
      String body = "";
      for (int i = 0; i < entries.size() && i < top; i++)
        body += (i == 0 ? "" : "~~") + entries.get(i)[0] + "~~" + entries.get(i)[1];
      return body;
    }
    return null;
  }
}
