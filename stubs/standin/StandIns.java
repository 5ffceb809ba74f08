package standin;

import java.nio.file.Paths;

/**
 * Starts the stand-ins where the app's resources (res/values/strings.xml) point: the backend on
 * 127.0.0.1:18080 and the novel sources on 127.0.0.1:18081. Run from the project's folder.
 */
public final class StandIns {
    public static void main(String[] args) throws Exception {
        new BackendServer(Paths.get("stubs/bootstrap.properties")).start(18080);
        new NovelSourceServer(Paths.get("stubs/books.json")).start(18081);
        System.out.println("Stand-ins running: backend http://127.0.0.1:18080, sources http://127.0.0.1:18081");
    }
}
