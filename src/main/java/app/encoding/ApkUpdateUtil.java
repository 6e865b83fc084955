/*
 * Verifies and installs an APK that was downloaded into the app's external Downloads files
 * directory. openDownloadedApk calls verifyDownloadedApk first. That method checks the format of
 * the expected SHA-256 fingerprint, the file's presence and content hash, and then calls
 * verifyApkSignature, which compares the package name, version code and signing-certificate
 * digests with those of the installed app. On any failure the file and its pending-update
 * preferences are removed. Only after verification passes and install permission is held is the
 * file handed to the system installer through a FileProvider content URI.
 */
package app.encoding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.main.ServerFormatter;
import app.security.FingerprintUtil;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ApkUpdateUtil {

  /**
   * Removes the APK and clears the three pending-update keys. The result of delete() is ignored,
   * so the preferences are cleared even if the file was already gone, and apply() writes them
   * asynchronously.
   */
  public static void deletePendingApk(Context context, String fileName) {
    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
    file.delete();
    context.getSharedPreferences("xstream_vpn_update", Context.MODE_PRIVATE).edit()
        .remove("pending_apk").remove("pending_sha256").remove("pending_version_code").apply();
  }

  public static void openDownloadedApk(Activity activity, String fileName, String sha256, int versionCode) {
    Object result = verifyDownloadedApk(activity, fileName, sha256, versionCode);
    // verifyDownloadedApk returns Unit on success or a Result.Failure wrapper, so instanceof tells
    // the two apart without unwrapping.
    if (result instanceof Result.Failure) {
      deletePendingApk(activity, fileName);
      Toast.makeText(activity, "تعذر التحقق من سلامة التحديث", Toast.LENGTH_LONG).show();
      return;
    }

    // On API 26 and later the user must allow this app to install packages. Without that grant the
    // method opens the settings screen for this package and returns, leaving the verified file and
    // preferences in place, so the caller has to invoke this method again afterwards.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
      activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
          Uri.parse("package:" + activity.getPackageName())));
      return;
    }

    File apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
    // The authority is the package name plus ".provider", and FileProvider only resolves it if a
    // provider with that authority covers this directory.
    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apkFile);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
    // The read grant lets the installer open the content URI, and NEW_TASK starts it in its own
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(intent);
  }

  /**
   * Returns the SHA-256 digest of each signing certificate, with each digest's bytes joined with
   * no separator through ServerFormatter.byteHex. Because the result is a set, order and
   * duplicates do not count when two results are compared. A null SigningInfo or signature array
   * gives an empty set.
   */
  public static Set getSigningCertificateDigests(PackageInfo packageInfo)
      throws IOException, NoSuchAlgorithmException {
    Signature[] signatures;
    // On API 28 and later, multiple signers yield the current signers, while a single signer
    // yields its whole certificate history, so rotated past keys are included too.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      SigningInfo signingInfo = packageInfo.signingInfo;
      if (signingInfo == null) {
        return SetsKt.emptySet();
      }
      if (signingInfo.hasMultipleSigners()) {
        signatures = signingInfo.getApkContentsSigners();
      } else {
        signatures = signingInfo.getSigningCertificateHistory();
      }
    } else {
      signatures = packageInfo.signatures;
    }

    if (signatures == null) {
      signatures = new Signature[0];
    }

    ArrayList<String> result = new ArrayList<>(signatures.length);
    for (Signature signature : signatures) {
      // A fresh MessageDigest per signature means no digest state carries over between
      // certificates.
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] digestBytes = digest.digest(signature.toByteArray());
      Intrinsics.checkNotNullExpressionValue(digestBytes, "digest(...)");
      // A limit of -1 means no truncation, so the "..." marker is never appended.
      result.add(ArraysKt.joinToString(digestBytes, "", "", "", -1, "...", ServerFormatter.byteHex));
    }
    return CollectionsKt.toSet(result);
  }

  /**
   * Never throws: every failure, including IllegalArgumentException and SecurityException, is
   * returned as ResultKt.createFailure, and success returns Unit.INSTANCE.
   */
  public static Object verifyDownloadedApk(Activity activity, String fileName,
      String expectedSha256, int expectedVersionCode) {
    // The checks run from cheapest to costliest: fingerprint format, file existence, content hash,
    // then the parse and signature check. The first failing check throws, and the throw is caught
    // below.
    Object result;
    try {
      if (!FingerprintUtil.isValid(expectedSha256)) {
        throw new IllegalArgumentException("بصمة غير صالحة".toString());
      }

      File apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
      // A missing file, a directory and a zero-length file all fail here.
      if (!(apkFile.isFile() && apkFile.length() > 0L)) {
        throw new IllegalArgumentException("الملف غير موجود".toString());
      }

      String actualFingerprint = FingerprintUtil.computeFingerprint(apkFile);
      // The comparison ignores case, so an expected "AB12…" matches a computed "ab12…".
      if (!StringsKt.equals(actualFingerprint, expectedSha256, true)) {
        throw new IllegalArgumentException("البصمة غير مطابقة".toString());
      }

      verifyApkSignature(activity, apkFile, expectedVersionCode);
      result = Unit.INSTANCE;
    } catch (Throwable e) {
      result = ResultKt.createFailure(e);
    }
    return result;
  }

  /**
   * Throws on the first mismatch and returns normally only when the package name, version and
   * signing-certificate digests all agree with the installed app.
   */
  public static void verifyApkSignature(Context context, File apkFile, int expectedVersionCode)
      throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
    PackageManager packageManager = context.getPackageManager();
    // The same flags are used for the archive and for the installed package, so both digest sets
    // come from the same kind of signing data.
    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
    // Parses the archive without installing it, and a null result means it could not be parsed.
    PackageInfo apkPackageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
    if (apkPackageInfo == null) {
      throw new SecurityException("ملف APK غير صالح");
    }

    if (!Intrinsics.areEqual(apkPackageInfo.packageName, context.getPackageName())) {
      throw new IllegalArgumentException("اسم الحزمة غير مطابق".toString());
    }

    int versionCode;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // The cast keeps only the low 32 bits of the long version code.
      versionCode = (int) apkPackageInfo.getLongVersionCode();
    } else {
      versionCode = apkPackageInfo.versionCode;
    }
    // The version must equal expectedVersionCode exactly and be above 18.
    // An expected 19 with an archive of 19 passes; 18 with 18 fails.
    boolean validVersion = versionCode == expectedVersionCode && versionCode > 18;
    if (!validVersion) {
      throw new IllegalArgumentException("رقم الإصدار غير مطابق".toString());
    }

    // The installed app's own package is read with the same flags to serve as the reference
    // signatures.
    PackageInfo installedPackageInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
    Set apkSigs = getSigningCertificateDigests(apkPackageInfo);
    Intrinsics.checkNotNull(installedPackageInfo);
    Set installedSigs = getSigningCertificateDigests(installedPackageInfo);
    // Set equality requires exactly the same digests on both sides, regardless of order.
    if (!Intrinsics.areEqual(apkSigs, installedSigs)) {
      throw new IllegalArgumentException("توقيع التطبيق غير مطابق".toString());
    }
  }
}
