// Stand-in for the predictions server, which can't be had here. Run alone with
// `java stubs/server/predictions/PredictionServer.java PORT`, or start from tests.
// GET predictions.php?l=LANG&d=YYYY-MM-DD&t=TOKEN answers an ISO-8859-1 XML document with one
// <prediction> (<sign>, <text>) per sign, composed for that date and sign from the phrases below.
package predictions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class PredictionServer {
    public static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
            "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};

    // Per language: four openings, then three endings.
    private static final Map<String, String[]> PHRASES = Map.of(
            "en", new String[]{"Venus smiles on you today.", "A quiet word opens a heart.",
                    "An old flame may call.", "Your charm is hard to miss.",
                    "Say what you feel.", "Let the evening surprise you.", "Trust your partner's patience."},
            "es", new String[]{"Venus te sonríe hoy.", "Una palabra tranquila abre un corazón.",
                    "Un viejo amor puede llamar.", "Tu encanto no pasa desapercibido.",
                    "Di lo que sientes.", "Deja que la noche te sorprenda.", "Confía en la paciencia de tu pareja."},
            "pt", new String[]{"Vênus sorri para você hoje.", "Uma palavra calma abre um coração.",
                    "Um antigo amor pode ligar.", "Seu charme não passa despercebido.",
                    "Diga o que sente.", "Deixe a noite surpreender você.", "Confie na paciência do seu par."},
            "fr", new String[]{"Vénus vous sourit aujourd'hui.", "Un mot calme touche l'âme.",
                    "Un ancien amour pourrait appeler.", "Votre charme ne passe pas inaperçu.",
                    "Dites ce que vous ressentez.", "Laissez la soirée vous surprendre.", "Fiez-vous à la patience de l'autre."},
            "it", new String[]{"Venere ti sorride oggi.", "Una parola calma apre un cuore.",
                    "Un vecchio amore potrebbe chiamare.", "Il tuo fascino non passa inosservato.",
                    "Di' quello che senti.", "Lascia che la sera ti sorprenda.", "Fidati della pazienza del partner."});

    /** The text for a language, date and sign index: the twelve signs of a day all differ. */
    public static String prediction(String lang, LocalDate date, int sign) {
        String[] phrases = PHRASES.get(lang);
        int k = (int) Math.floorMod(date.toEpochDay() + sign, 12L);
        return phrases[k % 4] + " " + phrases[4 + k / 4];
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PredictionServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        byte[] body = new byte[0];
        int status = 404;
        if (exchange.getRequestURI().getPath().endsWith("/predictions.php")) {
            status = 400;
            try {
                LocalDate date = LocalDate.parse(query.get("d"));
                if (PHRASES.containsKey(query.get("l"))) {
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<predictions>\n");
                    for (int i = 0; i < SIGNS.length; i++) {
                        xml.append("<prediction><sign>").append(SIGNS[i]).append("</sign><text>")
                                .append(prediction(query.get("l"), date, i)).append("</text></prediction>\n");
                    }
                    body = xml.append("</predictions>\n").toString().getBytes(StandardCharsets.ISO_8859_1);
                    status = 200;
                }
            } catch (RuntimeException badDate) {
                // status stays 400
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Predictions server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
