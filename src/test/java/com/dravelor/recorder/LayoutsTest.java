/*
 * Two Robolectric checks that tie the app's layouts to the Java and Kotlin sources that read them.
 * The first inflates every layout under the app theme and matches each looked-up id, with its cast
 * type, against the layouts a class can reach. The second opens every manifest Activity and walks
 * the shown view tree for looked-up ids that are empty or off the window. Both find ids by regex
 * over src/main/java relative to the working directory, and both collect problems into a list that
 * is asserted empty at the end, so a single run reports all of them.
 */
package com.dravelor.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.video.TestMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * Captures simple class names that end in Activity, e.g. MainActivity, so a class can borrow
     * the layouts of the Activities it mentions.
     */
    private static final Pattern ACTIVITY = Pattern.compile("\\b([A-Z]\\w+Activity)\\b");

    /**
     * Captures a cast type of at least two characters and the id, e.g. (TextView)
     * root.findViewById(R.id.title) gives title and TextView; one-letter names are not taken as
     * types.
     */
    private static final Pattern CAST = Pattern.compile("\\(\\s*(\\w{2,})\\s*\\)\\s*(?:[\\w.()]+\\.)?findViewById\\(\\s*R\\.id\\.(\\w+)");
    /**
     * Reads the id and the class literal from a _ViewBinding's AsType or castView call, e.g.
     * castView(source, R.id.play, "...", ImageView.class) gives play and ImageView.
     */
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
                // Each layout gets its own FrameLayout parent so that root layout params resolve,
                // and merge roots inflate because attachToRoot is true.
                FrameLayout parent = new FrameLayout(inflater.getContext());
                inflater.inflate(f.getInt(null), parent, true);
                // Stubs are inflated before the tree is stored, so ids inside stub content count
                // as present.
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
            // Sources are keyed by file name without extension; when two files in different
            // packages share a name, only the last one read remains.
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt"))::iterator) {
                sources.put(p.getFileName().toString().replaceAll("\\.(java|kt)$", ""), read(p));
            }
        }
        for (Map.Entry<String, String> e : sources.entrySet()) {
            String name = e.getKey();
            // Binding classes are read only as companions of the class they bind.
            if (name.endsWith("_ViewBinding")) continue;
            String code = e.getValue();
            // A class that calls setContentView but never names a layout builds its content in
            // code and is skipped.
            if (!code.contains("R.layout.") && code.contains("setContentView(")) continue;
            Map<String, String> casts = new HashMap<>();
            Matcher cast = CAST.matcher(code);
            while (cast.find()) casts.put(cast.group(2), cast.group(1));
            if (sources.containsKey(name + "_ViewBinding")) {
                Matcher bound = BOUND_TYPE.matcher(sources.get(name + "_ViewBinding"));
                while (bound.find()) casts.put(bound.group(1), bound.group(2));
            }
            Set<String> ids = matches("findViewById\\(\\s*R\\.id\\.(\\w+)", code);
            // Every R.id that a binding names counts, since the binding looks views up even though
            // the class has no findViewById for them.
            if (sources.containsKey(name + "_ViewBinding")) ids.addAll(matches("R\\.id\\.(\\w+)", sources.get(name + "_ViewBinding")));
            // Ids that the code assigns with setId belong to views it creates itself, so they are
            // not looked for in layouts.
            ids.removeAll(matches("setId\\(\\s*R\\.id\\.(\\w+)", code));
            Set<String> layouts = matches(LAYOUT.pattern(), code);
            // Adds the layouts where the class appears as an XML tag; getOrDefault with a fresh
            // set leaves layoutsByTag unchanged.
            layouts.addAll(layoutsByTag.getOrDefault(name, new HashSet<>()));
            for (String activity : matches(ACTIVITY.pattern(), code)) {
                // E.g. a class that mentions MainActivity also gets every layout that
                // MainActivity's source references.
                if (sources.containsKey(activity)) layouts.addAll(matches(LAYOUT.pattern(), sources.get(activity)));
            }
            // With no ids, or no layouts to look in, there is nothing to check.
            if (ids.isEmpty() || layouts.isEmpty()) continue;
            for (String id : ids) {
                // An id that R does not define throws NoSuchFieldException out of the test instead
                // of being added to the list.
                int value = R.id.class.getField(id).getInt(null);
                boolean found = false;
                for (String layout : layouts) {
                    View root = roots.get(layout);
                    View view = root == null ? null : root.findViewById(value);
                    // An id counts as found when any reachable layout holds a view of the cast
                    // type or, when the view is absent, when that id belonged to a ViewStub in the
                    // layout; with no recorded cast, any view matches.
                    if (view != null ? isA(view.getClass(), casts.get(id)) : stubIds.getOrDefault(layout, new HashSet<>()).contains(value)) found = true;
                }
                if (!found) failed.add(name + ": R.id." + id + " (" + casts.getOrDefault(id, "View") + ") not in " + layouts);
            }
        }
        // The joined list is the failure message, so every problem shows at once.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /** Opens each Activity of the manifest at 1080x1920 with the extras the app passes (a video, a picture, the
     * paths to merge, the entrance of a subscribe or rate page), MainActivity on each of its pages, and lists each view that the code looks up (findViewById,
     * a _ViewBinding) and that is shown, but has no size or lies outside the window. A view in a container that
     * scrolls counts where it is scrolled into view. Every Activity opens this way; none is skipped. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void everyScreenShowsTheViewsItsCodeLooksUpInsideTheWindow() throws Exception {
        // Only .java files are scanned here; in binding files every R.id counts, elsewhere only
        // findViewById arguments.
        Set<String> ids = new HashSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                boolean binding = p.toString().endsWith("_ViewBinding.java");
                ids.addAll(matches(binding ? "R\\.id\\.(\\w+)" : "findViewById\\(\\s*R\\.id\\.(\\w+)", read(p)));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("screens").toFile();
        String video = TestMedia.video(new File(dir, "a.mp4"), 3000, 320, 240, null).getPath();
        File picture = new File(dir, "a.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One set of extras serves every screen; new Intent(extras) copies it for each Activity,
        // so no screen sees changes another made.
        Intent extras = new Intent().putExtra("extra_video_path", video).putExtra("VIDEO_PATH", video)
                .putExtra("key_photo_path", picture.getPath()).putExtra("OUTPUT_PATH", new File(dir, "b.mp4").getPath())
                .putStringArrayListExtra("VIDEO_PATHS", new ArrayList<>(Arrays.asList(video, video)))
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).putExtra("EXTRA_S_E_N", "openapp").putExtra("EXTRA_S_E", 103)
                .putExtra("STATISTICS_TYPE_KEY", "101");
        List<String> failed = new ArrayList<>();
        // Activities come from the manifest through the package manager, so newly declared ones
        // are checked without any change here.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            String screen = info.name.substring(info.name.lastIndexOf('.') + 1);
            try {
                Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                        new Intent(extras).setClassName(app, info.name)).setup().visible().get();
                // Runs tasks posted while the Activity was set up and made visible, before its
                // views are measured against the window.
                ShadowLooper.idleMainLooper();
                // Only MainActivity is paged; every other screen is checked once.
                ViewPager pager = activity instanceof MainActivity ? activity.findViewById(R.id.viewPager) : null;
                for (int page = 0; page < (pager == null ? 1 : pager.getAdapter().getCount()); page++) {
                    // smoothScroll false switches the page at once, and the idle that follows lets
                    // the page lay out before the check.
                    if (pager != null) pager.setCurrentItem(page, false);
                    ShadowLooper.idleMainLooper();
                    View decor = activity.getWindow().getDecorView();
                    // The decor's own screen rectangle is the window bound; no scroller applies at
                    // the top.
                    check(decor, onScreen(decor), null, pager == null ? screen : screen + " page " + page, ids, failed);
                }
                // A screen left open stays registered on EventBus and would take the next tests' events (destroy is no
                // way out: MergeVideoActivity ends the process there).
                if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(activity)) org.greenrobot.eventbus.EventBus.getDefault().unregister(activity);
            } catch (Throwable t) {
                while (t.getCause() != null) t = t.getCause();
                // The root cause is listed and the loop goes on, so one screen that does not open
                // does not hide the rest.
                failed.add(screen + ": does not open: " + t);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /**
     * Recursively lists views in ids that are shown but have an empty rectangle or, outside any
     * scrolling container, do not fit wholly inside window; inside a scroller, overlapping the
     * scroller's rectangle is enough, since the view can be scrolled there.
     */
    private static void check(View view, Rect window, Rect scroller, String screen, Set<String> ids, List<String> failed) {
        // isShown is false when the view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        Rect at = onScreen(view);
        boolean inView = scroller == null ? window.contains(at) : Rect.intersects(scroller, at);
        // Only ids whose top byte is 0x7f get a resource name; others, including View.NO_ID (-1,
        // which shifts to 0xff), map to null, which ids never contains.
        String id = view.getId() >>> 24 != 0x7f ? null : view.getResources().getResourceEntryName(view.getId());
        // E.g. a 0x0 view is listed anywhere; a 100x50 view at y 2000 is listed outside a
        // scroller, because the 1080x1920 window does not contain it, but passes inside a scroller
        // whose rectangle it overlaps.
        if (ids.contains(id) && (at.isEmpty() || scroller == null && !inView)) {
            failed.add(screen + ": " + id + " " + at.width() + "x" + at.height() + " at " + at.left + "," + at.top);
        }
        // Children of a group that lies wholly outside its scroller are not visited.
        if (!(view instanceof ViewGroup) || scroller != null && !inView) return;
        boolean scrolls = view.canScrollVertically(1) || view.canScrollVertically(-1) || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
        // A group that can scroll in any direction becomes the scroller for everything below it;
        // otherwise the nearest scrolling ancestor's rectangle, or null, is passed on.
        Rect inner = scrolls ? at : scroller;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), window, inner, screen, ids, failed);
    }

    /**
     * Screen position plus laid-out size; a view that has not been laid out gives an empty
     * rectangle at its position.
     */
    private static Rect onScreen(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The screens write settings whose cache outlives the test (the magic pack's install list among them). */
    @After
    public void freshSettings() {
        // Runs after each test, so settings written by one test's screens start fresh in the next.
        TestMedia.reset();
    }

    /**
     * True when the class or any superclass or interface has the simple name, e.g.
     * AppCompatTextView matches TextView through its superclass; a null name means no cast was
     * recorded, and any class matches.
     */
    private static boolean isA(Class<?> type, String simpleName) {
        if (type == null || simpleName == null || type.getSimpleName().equals(simpleName)) return type != null;
        for (Class<?> i : type.getInterfaces()) if (isA(i, simpleName)) return true;
        return isA(type.getSuperclass(), simpleName);
    }

    /**
     * The stub's id is recorded before inflating, because an inflated stub leaves the tree and its
     * id may no longer be found there.
     */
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
        // Maps each view's class simple name, including the parent FrameLayout, to the layouts it
        // appears in, so a custom view class finds the layouts that use it as a tag.
        layoutsByTag.computeIfAbsent(view.getClass().getSimpleName(), k -> new HashSet<>()).add(layout);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTags(group.getChildAt(i), layout, layoutsByTag);
        }
    }

    /**
     * Collects group 1 of every match into a new mutable set, which callers then extend or shrink.
     */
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
            // Wrapped as unchecked so read can be called inside loops over streams.
            throw new RuntimeException(e);
        }
    }
}
