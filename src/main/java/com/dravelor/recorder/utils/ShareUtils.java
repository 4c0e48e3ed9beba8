package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.statistics.StatisticsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Entry i is paired with entry i of R.array.share_file_app in loadShareAppIcons, so both must
     * stay in the same order; only indices 0–6 are ever read.
     */
    private static  final int[] appIconsFull =  {R.drawable.youtube , R.drawable.tiktok, R.drawable.facebook, R.drawable.twitch, R.drawable.whatsapp, R.drawable.twitter,
                                                    R.drawable.line, R.drawable.messenger, R.drawable.gmail, R.drawable.messaging, R.drawable.bluetooth};
    /**
     * Paired index by index with R.array.share_link_app in loadShareLinkAppIcons; again only
     * indices 0–6 are read.
     */
    private static  final int[] linkAppIcons =  {R.drawable.facebook, R.drawable.twitch, R.drawable.whatsapp, R.drawable.twitter,
            R.drawable.line, R.drawable.messenger, R.drawable.gmail, R.drawable.messaging, R.drawable.bluetooth};

    public static void shareVideoFile(Context context, String path, String filter) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(filter);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            final String tag = context.getString(R.string.share_tags);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, tag);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority passed is the app's package name, so a FileProvider must be
                // declared under that authority and must cover the path. Otherwise getUriForFile
                // throws and the catch below ends the share silently.
                uri = FileProvider.getUriForFile(context, AppContext.getPackageName(), new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(path));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (filter == "video/*") {
                context.startActivity(Intent.createChooser(intent, "Share Video"));
            } else if (filter == "image/*") {
                context.startActivity(Intent.createChooser(intent, "Share Screen Capture"));
            }
            if (filter == "video/*") {
                int duration = TimeUtils.getMediaDuration(path);
                String durationOption = "";
                // duration is in milliseconds and is integer-divided into seconds: 60999 ms gives
                // 60 s and "11", 61000 ms gives "12", and 600000 ms or more gives "13". The code
                // is appended to "share_1001" for the second event.
                if (duration / 1000 <= 60) {
                    durationOption = "11";
                } else if (duration / 1000 > 60 && duration / 1000 < 600) {
                    durationOption = "12";
                } else {
                    durationOption = "13";
                }
                // Both events are sent as soon as the chooser is started, whatever the user then
                // picks.
                StatisticsReporter.reportPageEntrance("screenrecorder", "screenrecorder", "page_share_video_1002");

                StatisticsReporter.reportPageEntrance("screenrecorder", "screenrecorder", "share_1001" + durationOption);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareFileToOthers(Context context, String path, String filter) {
        shareVideoFile(context, path, filter);
    }

    public static void shareImages(Context context, List<String> imagePaths) {
        // Unlike the other share methods, this one has no try/catch, so a FileProvider or
        // startActivity failure reaches the caller.
        Intent shareIntent = new Intent();
        ArrayList<Uri> uriArrayList = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            for(String imagePath : imagePaths) {
                uriArrayList.add(FileProvider.getUriForFile(context, AppContext.getPackageName(), new File(imagePath)));
            }
        } else {
            for(String imagePath : imagePaths) {
                uriArrayList.add(Uri.fromFile(new File(imagePath)));
            }
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tags));
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The MIME type is fixed to "image/png" for every path, whatever the files' actual format.
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        context.startActivity(Intent.createChooser(shareIntent, "Share Screen Capture"));
        // Only this single event is sent for images; there is no duration bucket as for videos.
        StatisticsReporter.reportPageEntrance("screenrecorder", "screenrecorder", "page_share_photo_1002");
    }

    public static void shareVideoToPackage(Context context, String packageName, String path) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            final String tag = context.getString(R.string.share_tags);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, tag);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, AppContext.getPackageName(), new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(path));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Targeting one package skips the chooser. If that package has no matching activity,
            // startActivity throws, the empty catch swallows it, and neither statistics event is
            // sent.
            intent.setPackage(packageName);
            context.startActivity(intent);
            int duration = TimeUtils.getMediaDuration(path);
            String durationOption = "";
            if (duration / 1000 <= 60) {
                durationOption = "11";
            } else if (duration / 1000 > 60 && duration / 1000 < 600) {
                durationOption = "12";
            } else {
                durationOption = "13";
            }
            StatisticsReporter.reportPageEntrance("screenrecorder", "screenrecorder", "page_share_video_1002");
            StatisticsReporter.reportPageEntrance("screenrecorder", "screenrecorder", "share_1001" + durationOption);
        } catch (Exception e) {}
    }

    public static void shareVideoToApp(Context context, String packageName, String path) {
        shareVideoToPackage(context, packageName, path);
    }

    public static void shareText(Context context, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tags));
            // Both puts use EXTRA_TEXT, so the text argument replaces the share_tags string and is
            // what gets sent.
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(sendIntent, "Share App"));
            // Sent once the chooser starts, regardless of which app the user chooses.
            StatisticsReporter.reportPageEntrance("page_share_video", "share_click", "system/app");
        } catch (Exception e) {}
    }

    public static void shareTextToOthers(Context context, String text) {
        shareText(context, text);
    }

    public static void shareTextToPackage(Context context, String packageName, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setPackage(packageName);
            context.startActivity(sendIntent);
            // The event label is the target package name followed by "/app"; a failed
            // startActivity skips it.
            StatisticsReporter.reportPageEntrance("page_share_video", "share_click", packageName + "/app");
        } catch (Exception e) {}
    }

    public static void shareTextToApp(Context context, String packageName, String text) {
        shareTextToPackage(context, packageName, text);
    }

    public static void loadShareAppIcons(Context context, ArrayList<Drawable> appIcons, ArrayList<String> appPackageName) {
        // Tracks the packages added during this call, so the padding step below can skip them.
        ArrayList<String> filterButomAppPackage = new ArrayList<>();
        // 所有应用
        String[] shareApp = context.getResources().getStringArray(R.array.share_file_app);
        // 获取应用程序对象
        final Context ac = AppContext.getAppContext();
        PackageManager pm = ac.getPackageManager();
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        try {
            if (!activities.isEmpty()) {
                pm.getApplicationIcon(activities.get(0).activityInfo.applicationInfo);
                // Walks only the first 7 preferred names; a resource array shorter than 7 throws
                // inside the try, leaving whatever was added so far.
                for (int i = 0; i < 7; i++) {
                    String packageName = shareApp[i].toLowerCase();
                    for (int j = 0; j < activities.size(); j++) {
                        String activityPackageName = activities.get(j).activityInfo.packageName;
                        // A package already in appPackageName, including entries the caller put
                        // there, is skipped, so a preferred app gets the bundled icon for its
                        // index at most once.
                        if (TextUtils.equals(activityPackageName, packageName) && (!appPackageName.contains(activityPackageName))) {
                            appIcons.add(context.getDrawable(appIconsFull[i]));
                            appPackageName.add(activityPackageName);
                            filterButomAppPackage.add(activityPackageName);
                        }
                    }
                }
                int len = activities.size();
                int iconLen = appIcons.size();
                // iconLen counts everything in appIcons, caller-supplied items too. Padding adds
                // other resolvers with their own icons; e.g. 3 preferred apps found among 10
                // resolvers leads to up to 4 more being added.
                if (iconLen < 7 && len > iconLen) {
                    for (ResolveInfo activity : activities) {
                        if (!filterButomAppPackage.contains(activity.activityInfo.packageName.toLowerCase())) {
                            appIcons.add(activity.loadIcon(context.getPackageManager()));
                            appPackageName.add(activity.activityInfo.packageName);
                            filterButomAppPackage.add(activity.activityInfo.packageName);
                        }
                        // The size check runs after every resolver, skipped ones included, and
                        // counts the preferred apps, so the combined tracked list stops at 7
                        // packages.
                        if (filterButomAppPackage.size() >= 7) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    public static void loadVideoShareItems(Context context, ArrayList<Drawable> appIcons, ArrayList<String> appPackageName) {
        loadShareAppIcons(context, appIcons, appPackageName);
    }

    public static void loadShareLinkAppIcons(Context context, ArrayList<Drawable> appIcons, ArrayList<String> appPackageName) {
        ArrayList<String> filterButomAppPackage = new ArrayList<>();
        // 所有应用
        String[] shareApp = context.getResources().getStringArray(R.array.share_link_app);
        // 获取应用程序对象
        final Context ac = AppContext.getAppContext();
        PackageManager pm = ac.getPackageManager();
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        try {
            if (!activities.isEmpty()) {
                pm.getApplicationIcon(activities.get(0).activityInfo.applicationInfo);
                // Same matching as loadShareAppIcons, but against R.array.share_link_app with
                // icons taken from linkAppIcons.
                for (int i = 0; i < 7; i++) {
                    String packageName = shareApp[i].toLowerCase();
                    for (int j = 0; j < activities.size(); j++) {
                        String activityPackageName = activities.get(j).activityInfo.packageName;
                        if (TextUtils.equals(activityPackageName, packageName) && (!appPackageName.contains(activityPackageName))) {
                            appIcons.add(context.getDrawable(linkAppIcons[i]));
                            appPackageName.add(activityPackageName);
                            filterButomAppPackage.add(activityPackageName);
                        }
                    }
                }
                int len = activities.size();
                int iconLen = appIcons.size();
                // The padding condition compares against the resource array's length, while the
                // loop below still stops at 7 tracked packages.
                if (iconLen < shareApp.length && len > iconLen) {
                    for (ResolveInfo activity : activities) {
                        if (!filterButomAppPackage.contains(activity.activityInfo.packageName.toLowerCase())) {
                            appIcons.add(activity.loadIcon(context.getPackageManager()));
                            appPackageName.add(activity.activityInfo.packageName);
                            filterButomAppPackage.add(activity.activityInfo.packageName);
                        }
                        if (filterButomAppPackage.size() >= 7) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    public static void loadAppShareItems(Context context, ArrayList<Drawable> appIcons, ArrayList<String> appPackageName) {
        loadShareLinkAppIcons(context, appIcons, appPackageName);
    }


    public static void loadThreeShareAppIcons(Context context, ArrayList<Drawable> appIcons, ArrayList<String> appPackageName) {
        ArrayList<String> filterButomAppPackage = new ArrayList<>();
        // 所有应用
        String[] shareApp = context.getResources().getStringArray(R.array.three_share_packagename);
        // 获取应用程序对象
        final Context ac = AppContext.getAppContext();
        PackageManager pm = ac.getPackageManager();
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        try {
            if (!activities.isEmpty()) {
                pm.getApplicationIcon(activities.get(0).activityInfo.applicationInfo);
                // This variant walks the whole R.array.three_share_packagename array, so its
                // length sets both the number of preferred names and the padding limit.
                for (int i = 0; i < shareApp.length; i++) {
                    String packageName = shareApp[i].toLowerCase();
                    for (int j = 0; j < activities.size(); j++) {
                        String activityPackageName = activities.get(j).activityInfo.packageName;
                        // On the first preferred name only, each resolver's package is logged
                        // through GatedLogger, giving one line per resolver.
                        if (i == 0) {
                            GatedLogger.debug("ShareUtils", "包名： " + activityPackageName);
                        }
                        if (TextUtils.equals(activityPackageName, packageName) && (!appPackageName.contains(activityPackageName))) {
                            // Index 0 gets the bundled YouTube drawable and index 1 the TikTok
                            // drawable; later matches use the resolver's own icon. The array's
                            // first two entries therefore decide which packages show those bundled
                            // icons.
                            if (i == 0) {
                                appIcons.add(context.getDrawable(R.drawable.youtube));
                            } else if (i == 1) {
                                appIcons.add(context.getDrawable(R.drawable.tiktok));
                            } else {
                                appIcons.add(activities.get(j).loadIcon(context.getPackageManager()));
                            }
                            appPackageName.add(activityPackageName);
                            filterButomAppPackage.add(activityPackageName);
                        }
                    }
                }
                int len = activities.size();
                int iconLen = appIcons.size();
                if (iconLen < shareApp.length && len > iconLen) {
                    for (ResolveInfo activity : activities) {
                        if (!filterButomAppPackage.contains(activity.activityInfo.packageName.toLowerCase())) {
                            appIcons.add(activity.loadIcon(context.getPackageManager()));
                            appPackageName.add(activity.activityInfo.packageName);
                            filterButomAppPackage.add(activity.activityInfo.packageName);
                        }
                        // Padding stops once the tracked packages reach the array length; e.g. a
                        // 3-entry array with 1 match adds at most 2 other resolvers.
                        if (filterButomAppPackage.size() >= shareApp.length) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }
}
