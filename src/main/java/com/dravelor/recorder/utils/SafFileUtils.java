/*
 * Storage Access Framework helpers that write to and delete from a removable SD card through a
 * tree URI the user granted earlier, whose string form is kept in default shared preferences. A
 * file path on the card becomes a document id: the card's mount path (the second entry from
 * StorageVolumeUtils) is stripped and the rest is appended to the tree root's id. Missing files
 * and parent directories are then created with DocumentsContract. openOutputStream and
 * deleteThumbnails are the entry points that chain these steps, and each call reads the saved URI
 * and its permissions afresh.
 */
package com.dravelor.recorder.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.documentfile.DocumentFile;
import com.dravelor.recorder.image.model.ThumbnailBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SafFileUtils {

  public static final String cameraDir = FileUtils.dcimPath + File.separator + "Camera";

  /**
   * True only when a URI is saved and the persisted grants hold an entry for that exact URI with
   * both read and write. A grant for another tree, or a read-only grant, does not count.
   */
  public static boolean hasSdCardPermission() {
    Uri sdCardUri = getSavedSdCardUri();
    if (sdCardUri != null) {
      List<UriPermission> list = AppContext.getAppContext().getContentResolver().getPersistedUriPermissions();
      if (list != null && list.size() > 0) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
          UriPermission persistedUri = list.get(i);
          if (sdCardUri.equals(persistedUri.getUri())) {
            if (persistedUri.isReadPermission() && persistedUri.isWritePermission()) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Any failure reading or parsing the preference is swallowed and yields null, the same result as
   * having no saved value.
   */
  public static Uri getSavedSdCardUri() {
    try {
      String filePath = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).getString("pref_saved_ext_sdcard_uri", null);
      if (filePath != null)
        return Uri.parse(filePath);
    } catch (Throwable e) {
    }
    return null;
  }

  public static String getDocumentId(Context context, Uri uri) {
    if (uri != null) {
      // Wrapping the tree URI as a DocumentFile gives the tree root's document URI. Its id is the
      // prefix that findDocumentFile extends with a relative path.
      return DocumentsContract.getDocumentId(DocumentFile.fromTreeUri(context, uri).getUri());
    }
    return null;
  }

  /**
   * Returns the looked-up DocumentFile even when creating it fails, so callers should not take
   * non-null to mean the file exists. Null comes only when the path can't be mapped: no saved URI
   * or no second storage volume.
   */
  public static DocumentFile getOrCreateDocumentFile(Context context, String filePath, Uri savedSdCardUri, String fileType) {
    DocumentFile doc = findDocumentFile(context, filePath, savedSdCardUri);
    if (doc == null) {
      return null;
    }
    if (!doc.exists()) {
      createDocumentFile(context, doc, savedSdCardUri, filePath, fileType);
    }
    return doc;
  }

  private static DocumentFile getParentDocumentFile(Context context, DocumentFile documentFile, Uri savedSdCardUri) {
    if (documentFile == null) {
      return null;
    }
    DocumentFile parentDocumentFile = documentFile.getParentFile();
    // With no parent from the DocumentFile itself, the parent is derived from the document id. The
    // text up to the last separator names the parent, so an id ending in DCIM/Camera/a.jpg yields
    // its DCIM/Camera prefix; an id with no separator falls back to the tree root.
    if (parentDocumentFile == null) {
      String path = DocumentsContract.getDocumentId(documentFile.getUri());
      int lastIndex = path.lastIndexOf(File.separator);
      if (lastIndex == -1) {
        parentDocumentFile = DocumentFile.fromTreeUri(context, savedSdCardUri);
      } else {
        String substring = path.substring(0, lastIndex);
        Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(savedSdCardUri, substring);
        parentDocumentFile = DocumentFile.fromSingleUri(context, buildDocumentUriUsingTree);
      }
    }
    return parentDocumentFile;
  }

  /**
   * Creates the file in its parent with the given MIME type and the file's own name, making the
   * parent directory chain first when the parent is missing. Returns the new document URI, or null
   * when there is no parent or creation throws FileNotFoundException.
   */
  private static Uri createDocumentFile(Context context, DocumentFile documentFile, Uri savedSdCardUri, String filePath, String fileType) {
    Uri uri = null;
    DocumentFile parentDocumentFile = getParentDocumentFile(context, documentFile, savedSdCardUri);
    String fileName = FileUtils.getFileName(filePath);
    if (parentDocumentFile != null) {
      if (parentDocumentFile.exists()) {
        try {
          uri = DocumentsContract.createDocument(context.getContentResolver(), parentDocumentFile.getUri(), fileType, fileName);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
      } else {
        // After createDirectory makes the missing parent, the same parent URI is used for the new
        // file, so the file lands in the directory just created.
        createDirectory(context, FileUtils.getParentPath(filePath), savedSdCardUri);
        try {
          uri = DocumentsContract.createDocument(context.getContentResolver(), parentDocumentFile.getUri(), fileType, fileName);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    return uri;
  }

  /**
   * Storage path index 1 is taken as the SD card, so fewer than two volumes gives null.
   * Precondition: filePath starts with the card path plus one separator. For a card at /storage/X,
   * the path /storage/X/DCIM/a.jpg leaves "DCIM/a.jpg", which is appended to the root id with no
   * separator added.
   */
  public static DocumentFile findDocumentFile(Context context, String filePath, Uri savedSdCardUri) {
    if (savedSdCardUri == null) return null;
    List<String> storagePaths = StorageVolumeUtils.getStoragePaths(context);
    if (storagePaths == null || storagePaths.size() < 2) {
      return null;
    }
    String sdCardPath = storagePaths.get(1);
    String subFilePath = filePath.substring(sdCardPath.length() + 1, filePath.length());
    String docId = getDocumentId(context, savedSdCardUri) + subFilePath;
    return DocumentFile.fromSingleUri(context, DocumentsContract.buildDocumentUriUsingTree(savedSdCardUri, docId));
  }

  /**
   * Creates the directory in its parent when the parent exists. Otherwise it recurses to create
   * the parent path first, and it stops with false when a level can't be mapped or created. A
   * createDocument failure is only logged; the final exists() check on the target decides the
   * result.
   */
  public static boolean createDirectory(Context context, String dirPath, Uri savedSdCardUri) {
    DocumentFile findDirDocumentFile = findDocumentFile(context, dirPath, savedSdCardUri);
    DocumentFile parentDocumentFile = getParentDocumentFile(context, findDirDocumentFile, savedSdCardUri);
    if (parentDocumentFile != null) {
      if (parentDocumentFile.exists()) {
        try {
          DocumentsContract.createDocument(context.getContentResolver(), parentDocumentFile.getUri(), DocumentsContract.Document.MIME_TYPE_DIR, FileUtils.getFileName(dirPath));
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
        return findDirDocumentFile.exists();
      } else {
        if (createDirectory(context, FileUtils.getParentPath(dirPath), savedSdCardUri)) {
          try {
            DocumentsContract.createDocument(context.getContentResolver(), parentDocumentFile.getUri(), DocumentsContract.Document.MIME_TYPE_DIR, FileUtils.getFileName(dirPath));
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          return findDirDocumentFile.exists();
        }
      }
    }
    return false;
  }

  /**
   * Here dir is the full file path and mimeType is the MIME type for a new file. Any failure,
   * including having no saved tree URI, returns null.
   */
  public static OutputStream openOutputStream(Context context, String dir, String mimeType) {
    OutputStream outputStream = null;
    try {
      Uri sdcardUri = getSavedSdCardUri();
      // An absent file is created with mimeType as its type before the stream is opened; an
      // existing file is opened as it is.
      DocumentFile documentFile = getOrCreateDocumentFile(context, dir, sdcardUri, mimeType);
      ContentResolver contentResolver = context.getContentResolver();
      outputStream = contentResolver.openOutputStream(documentFile.getUri());
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return outputStream;
  }


  /**
   * Any path not under the primary external storage root counts as being on the SD card, including
   * paths outside external storage altogether.
   */
  public static boolean isOnExternalSdCard(String dir) {
    return !dir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
  }



  /**
   * The SD card permission is checked once, before the loop, and without it every item fails.
   * Otherwise each path is looked up: an existing file is deleted through SAF and then its content
   * row is removed, while an already missing file counts as deleted with only the row removed.
   * Each item and its outcome go to the callback. The return value counts successes, so with one
   * deleted, one already gone and one unmappable it returns 2.
   */
  public static int deleteThumbnails(Context context, ArrayList<ThumbnailBean> thumbsList, ResultCallback<ThumbnailBean> onCheckListener) {
    int deleteSuccessful = 0;
    if (thumbsList == null || thumbsList.size() == 0) {
      return deleteSuccessful;
    }
    ContentResolver cr = context.getContentResolver();
    final int len = thumbsList.size();
    ThumbnailBean image;
    Uri treeUri = SafFileUtils.getSavedSdCardUri();
    boolean hasExternalSdCardPermission = SafFileUtils.hasSdCardPermission();
    int deleteFailed = 0;
    for (int i = 0; i < len; i++) {
      image = thumbsList.get(i);
      if (hasExternalSdCardPermission) {
        DocumentFile documentImFile = SafFileUtils.findDocumentFile(context, image.getPath(), treeUri);
        if (documentImFile != null) {
          if (documentImFile.exists()) {
            boolean deleteSucc = documentImFile.delete();
            if (deleteSucc) {
              cr.delete(image.getUri(), null, null);
              deleteSuccessful++;
              if (onCheckListener != null) {
                onCheckListener.onResult(image, true);
              }
            } else {
              deleteFailed++;
              if (onCheckListener != null) {
                onCheckListener.onResult(image, false);
              }
            }
          } else {
            cr.delete(image.getUri(), null, null);
            deleteSuccessful++;
            if (onCheckListener != null) {
              onCheckListener.onResult(image, true);
            }
          }
        } else {
          deleteFailed++;
          if (onCheckListener != null) {
            onCheckListener.onResult(image, false);
          }
        }
      } else {
        deleteFailed++;
        if (onCheckListener != null) {
          onCheckListener.onResult(image, false);
        }
      }
    }
    return deleteSuccessful;
  }
}
