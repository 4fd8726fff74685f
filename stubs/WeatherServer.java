// Stand-in for the weather service that MainActivity asks, which cannot be reached from here.
// It answers GET /free/v1/weather.ashx?q=<city>,<country>&num_of_days=<n>&format=json&key=<key>
// from the cities in stubs/ciudades.txt, on 127.0.0.1. Run from the project root:
//   java stubs/WeatherServer.java [port]
// It prints its address, which MainActivity takes as -Dweather.api=<address>.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        List<String[]> ciudades = new ArrayList<>();
        for (String linea : Files.readAllLines(Path.of("stubs/ciudades.txt"))) {
            if (!linea.startsWith("#")) {
                ciudades.add(linea.split("\t"));
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        servidor.createContext("/free/v1/weather.ashx", intercambio -> {
            String q = "";
            int dias = 1;
            // Only q and num_of_days are read, so any key is accepted, unlike the public service,
            // which checks the key.
            for (String parametro : intercambio.getRequestURI().getQuery().split("&")) {
                String[] par = parametro.split("=", 2);
                if (par[0].equals("q")) {
                    q = par[1];
                } else if (par[0].equals("num_of_days")) {
                    dias = Integer.parseInt(par[1]);
                }
            }
            String cuerpo = "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
            for (String[] ciudad : ciudades) {
                // Requires an exact, case-insensitive match with a listed city and country, unlike
                // the public service, which searches locations by name.
                if (q.equalsIgnoreCase(ciudad[0] + "," + ciudad[1])) {
                    cuerpo = clima(ciudad, dias);
                }
            }
            byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "application/json");
            intercambio.sendResponseHeaders(200, bytes.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    /** The answer for one city: its current weather and n days from today, the data cycled. */
    static String clima(String[] ciudad, int n) {
        StringBuilder dias = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String[] dia = ciudad[4 + i % (ciudad.length - 4)].split(" ");
            dias.append(i == 0 ? "" : ",").append(String.format(
                    "{\"date\":\"%s\",\"weatherCode\":\"%s\",\"tempMinC\":\"%s\",\"tempMaxC\":\"%s\",\"tempMinF\":\"%d\",\"tempMaxF\":\"%d\"}",
                    LocalDate.now().plusDays(i), dia[0], dia[1], dia[2], fahrenheit(dia[1]), fahrenheit(dia[2])));
        }
        return String.format("{\"data\":{\"current_condition\":[{\"weatherCode\":\"%s\",\"temp_C\":\"%s\",\"temp_F\":\"%d\"}],"
                + "\"request\":[{\"query\":\"%s, %s\"}],\"weather\":[%s]}}",
                ciudad[2], ciudad[3], fahrenheit(ciudad[3]), ciudad[0], ciudad[1], dias);
    }

    static long fahrenheit(String celsius) {
        return Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32);
    }
}
