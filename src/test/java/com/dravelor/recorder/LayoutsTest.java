package com.dravelor.recorder;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
    private static final Pattern ACTIVITY = Pattern.compile("\\b([A-Z]\\w+Activity)\\b");

    private static final Pattern CAST = Pattern.compile("\\(\\s*(\\w{2,})\\s*\\)\\s*(?:[\\w.()]+\\.)?findViewById\\(\\s*R\\.id\\.(\\w+)");
    private static final Pattern BOUND_TYPE = Pattern.compile("(?:AsType|castView)\\(\\s*\\w+,\\s*R\\.id\\.(\\w+),\\s*\"[^\"]*\",\\s*(\\w+)\\.class");

    /** Inflates every layout; then each id that a class looks up (findViewById, its _ViewBinding) is found, of the
     * type that the code casts it to, in one of the layouts that the class inflates, that use the class as a tag,
     * or of an Activity it names. A class that builds its content in code is left out. */
    @Test
    public void everyLayoutInflatesAndHoldsTheIdsItsCodeLooksUp() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        Map<String, View> roots = new HashMap<>();
        Map<String, Set<String>> layoutsByTag = new HashMap<>();
        Map<String, Set<Integer>> stubIds = new HashMap<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                FrameLayout parent = new FrameLayout(inflater.getContext());
                inflater.inflate(f.getInt(null), parent, true);
                inflateStubs(parent, f.getName(), stubIds);
                roots.put(f.getName(), parent);
                collectTags(parent, f.getName(), layoutsByTag);
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(f.getName() + ": " + cause);
            }
        }

        Map<String, String> sources = new HashMap<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt"))::iterator) {
                sources.put(p.getFileName().toString().replaceAll("\\.(java|kt)$", ""), read(p));
            }
        }
        for (Map.Entry<String, String> e : sources.entrySet()) {
            String name = e.getKey();
            if (name.endsWith("_ViewBinding")) continue;
            String code = e.getValue();
            if (!code.contains("R.layout.") && code.contains("setContentView(")) continue;
            Map<String, String> casts = new HashMap<>();
            Matcher cast = CAST.matcher(code);
            while (cast.find()) casts.put(cast.group(2), cast.group(1));
            if (sources.containsKey(name + "_ViewBinding")) {
                Matcher bound = BOUND_TYPE.matcher(sources.get(name + "_ViewBinding"));
                while (bound.find()) casts.put(bound.group(1), bound.group(2));
            }
            Set<String> ids = matches("findViewById\\(\\s*R\\.id\\.(\\w+)", code);
            if (sources.containsKey(name + "_ViewBinding")) ids.addAll(matches("R\\.id\\.(\\w+)", sources.get(name + "_ViewBinding")));
            ids.removeAll(matches("setId\\(\\s*R\\.id\\.(\\w+)", code));
            Set<String> layouts = matches(LAYOUT.pattern(), code);
            layouts.addAll(layoutsByTag.getOrDefault(name, new HashSet<>()));
            for (String activity : matches(ACTIVITY.pattern(), code)) {
                if (sources.containsKey(activity)) layouts.addAll(matches(LAYOUT.pattern(), sources.get(activity)));
            }
            if (ids.isEmpty() || layouts.isEmpty()) continue;
            for (String id : ids) {
                int value = R.id.class.getField(id).getInt(null);
                boolean found = false;
                for (String layout : layouts) {
                    View root = roots.get(layout);
                    View view = root == null ? null : root.findViewById(value);
                    if (view != null ? isA(view.getClass(), casts.get(id)) : stubIds.getOrDefault(layout, new HashSet<>()).contains(value)) found = true;
                }
                if (!found) failed.add(name + ": R.id." + id + " (" + casts.getOrDefault(id, "View") + ") not in " + layouts);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    private static boolean isA(Class<?> type, String simpleName) {
        if (type == null || simpleName == null || type.getSimpleName().equals(simpleName)) return type != null;
        for (Class<?> i : type.getInterfaces()) if (isA(i, simpleName)) return true;
        return isA(type.getSuperclass(), simpleName);
    }

    private static void inflateStubs(View view, String layout, Map<String, Set<Integer>> stubIds) {
        if (view instanceof ViewStub) {
            stubIds.computeIfAbsent(layout, k -> new HashSet<>()).add(view.getId());
            ((ViewStub) view).inflate();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) inflateStubs(group.getChildAt(i), layout, stubIds);
        }
    }

    private static void collectTags(View view, String layout, Map<String, Set<String>> layoutsByTag) {
        layoutsByTag.computeIfAbsent(view.getClass().getSimpleName(), k -> new HashSet<>()).add(layout);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTags(group.getChildAt(i), layout, layoutsByTag);
        }
    }

    private static Set<String> matches(String regex, String text) {
        Set<String> found = new HashSet<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    private static String read(Path p) {
        try {
            return new String(Files.readAllBytes(p), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
