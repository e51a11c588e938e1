/*
 * Stand-in server: the reader report upload (asynctasks.UgcUploadTask, multipart POST to
 * url_api_leserreporter). Each report gets an id; its text fields and every file are kept in
 * memory for the tests and written to target/stub-uploads/<id>/ (or -Dstub.uploads). A report
 * needs a description; one sent with session data needs a valid session of AccountApi.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadApi {

    private static final String[] HOSTS = {"api.newsportal.example", "api-dev.newsportal.example"};
    private static final String PATH = "/1.1/at/volat/leserreporter";

    /** One received report: its text fields and its files (part file name to bytes). */
    public static final class Report {
        public final int id;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The login of the session the report came with, or null. */
        public String userLogin;

        Report(int id) {
            this.id = id;
        }
    }

    private static final List<Report> REPORTS = new ArrayList<>();
    private static int nextId = 5001;

    private UploadApi() {}

    static void register() {
        for (String host : HOSTS) {
            StubServer.route(host, PATH, UploadApi::upload);
        }
    }

    /** The reports received so far, oldest first. */
    public static synchronized List<Report> reports() {
        return Collections.unmodifiableList(new ArrayList<>(REPORTS));
    }

    private static synchronized StubServer.Response upload(StubServer.Request r) throws JSONException, IOException {
        if (!"POST".equals(r.method) || !(r.path.equals(PATH) || r.path.equals(PATH + "/"))) {
            return null;
        }
        Report report = new Report(nextId);
        for (Multipart.Part part : r.parts().values()) {
            if (part.filename == null) {
                report.fields.put(part.name, part.text());
            } else {
                // the same picture picked twice comes with the same file name
                String name = report.files.containsKey(part.filename) ? part.name + "_" + part.filename : part.filename;
                report.files.put(name, part.data);
            }
        }
        String desc = report.fields.get("desc");
        if (desc == null || desc.trim().isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("error", "Bitte eine Beschreibung angeben.").toString());
        }
        if (report.fields.containsKey("token") || report.fields.containsKey("hash")) {
            report.userLogin = AccountApi.sessionLogin(report.fields.get("hash"), report.fields.get("token"));
            if (report.userLogin == null || !report.userLogin.equals(report.fields.get("user_login"))) {
                return StubServer.Response.json(new JSONObject().put("error", "Ihre Anmeldung ist abgelaufen.").toString());
            }
        }
        nextId++;
        REPORTS.add(report);
        store(report);
        return StubServer.Response.json(new JSONObject().put("id", report.id).put("files", report.files.size()).toString());
    }

    private static void store(Report report) throws IOException, JSONException {
        Path dir = Paths.get(System.getProperty("stub.uploads", "target/stub-uploads"), String.valueOf(report.id));
        Files.createDirectories(dir);
        Files.write(dir.resolve("report.json"), new JSONObject(report.fields).toString(2).getBytes("UTF-8"));
        for (Map.Entry<String, byte[]> file : report.files.entrySet()) {
            Files.write(dir.resolve(Paths.get(file.getKey()).getFileName().toString()), file.getValue());
        }
    }
}
