package host;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A module host over the example app, with the lines it printed, for tests. */
public final class Script {
    public final List<String> lines = new ArrayList<>();

    public final Host host;

    public Script() throws Exception {
        this(new File("examples/host/widget"));
    }

    public Script(File widget) throws Exception {
        host = new Host(new File("examples/host"), widget, lines::add);
    }

    public Script run(String... scriptLines) throws Exception {
        for (String line : scriptLines) {
            host.run(line);
        }
        return this;
    }

    /** The JSON of every answer printed under head ("module.method"), success or error. */
    public List<JSONObject> answers(String head) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith(head + " -> success ") || line.startsWith(head + " -> error ")) {
                found.add(new JSONObject(line.substring(line.indexOf('{'))));
            }
        }
        return found;
    }

    /** The last answer printed under head. */
    public JSONObject last(String head) throws Exception {
        List<JSONObject> found = answers(head);
        if (found.isEmpty()) {
            throw new AssertionError("no answer for " + head + " in " + lines);
        }
        return found.get(found.size() - 1);
    }

    public boolean printed(String line) {
        return lines.contains(line);
    }
}
