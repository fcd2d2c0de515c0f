/*
 * Gathers static helpers used across the pay screens. Card checks come in two strengths:
 * isNewCardValid and isSavedCardValid test formats, while the save overloads only test presence.
 * encrypt and decrypt are Base64 over UTF-8, and buildUrl and loadIcon pass their urls through
 * HostOverride. loadIcon fetches on a two-thread pool and posts the bitmap back through
 * MainThreadPoster, checked against the view's row tag. The only shared state is the screen size,
 * the pool and a lazily made HTTP client.
 */
package app.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.common.PayOptionListener;
import app.pay.ui.PermissionCallbacks;
import app.util.MainThreadPoster;
import pay.option.PayOptionLogic;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's small helpers: order and card checks, the backend payload encoding, UPI apps,
 * icons, permissions, keyboard and files.
 */
public final class CardStore {

    /** The user sources a host may give: vdm (an account with a token), guest, google, facebook. */
    public static final Set<String> USER_SOURCES = new HashSet<>(Arrays.asList("vdm", "guest", "google", "facebook"));

    /** The screen size, measured once by the dialogs. */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Two worker threads shared by every loadIcon call, so at most two icons download at once.
     */
    static final ExecutorService ICONS = Executors.newFixedThreadPool(2);
    /**
     * Created on the first icon fetch and reused after that.
     */
    static OkHttpClient iconClient;

    private CardStore() {
    }

    public static boolean isValid(String userSource) {
        // Null is never valid and the match is case-sensitive: "Guest" fails while "guest" passes.
        return userSource != null && USER_SOURCES.contains(userSource);
    }

    /** A new card: 12 to 19 digits, a holder, month 1 to 12, a two- or four-digit year, 3 or 4 cvv digits. */
    public static boolean isNewCardValid(String number, String holder, String month, String year, String cvv) {
        // Every field passes a regex before parsing, so parseInt never sees a non-digit. Example:
        // month "07" parses to 7 and passes; "13" and "00" pass the regex but fail the 1 to 12
        // range; a three-digit year fails outright.
        if (TextUtils.isEmpty(holder) || number == null || !number.matches("\\d{12,19}")
                || month == null || !month.matches("\\d{1,2}") || year == null || !year.matches("\\d{2}|\\d{4}")) {
            return false;
        }
        int m = Integer.parseInt(month);
        return m >= 1 && m <= 12 && cvv != null && cvv.matches("\\d{3,4}");
    }

    /** A saved card: its id and a cvv of 3 or 4 digits. */
    public static boolean isSavedCardValid(String holder, String cardId, String cvv) {
        // A cvv of "12" or "12345" is refused, and an empty card id fails before the cvv is looked
        // at.
        return !TextUtils.isEmpty(cardId) && cvv != null && cvv.matches("\\d{3,4}");
    }

    /** The card data a card payment sends must all be there. */
    public static boolean save(String number, String holder, String month, String year, String cvv) {
        // Presence only: any non-empty strings pass, so "x" as a number is accepted here, unlike
        // in isNewCardValid.
        return !TextUtils.isEmpty(number) && !TextUtils.isEmpty(holder) && !TextUtils.isEmpty(month)
                && !TextUtils.isEmpty(year) && !TextUtils.isEmpty(cvv);
    }

    /** A saved card payment needs the card's id and the cvv. */
    public static boolean save(String number, String cardId, String cvv) {
        return !TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(cvv);
    }

    /** The order's phone: the host's, else the one fetched for a vdm user. */
    public static String phoneOf(PayOrder order) {
        // An empty host phone, not only a null one, falls back to the vdm phone.
        return TextUtils.isEmpty(order.getPhoneNumber()) ? order.getVdmPhoneNumber() : order.getPhoneNumber();
    }

    /** The key of a user's card flags: merchant and phone. */
    public static String buildCardKey(PayOrder order) {
        String phone = phoneOf(order);
        // Example: mid M1 with phone 98 gives "M1_98"; with neither phone set the key is null,
        // which callers must handle.
        return TextUtils.isEmpty(phone) ? null : order.getMid() + "_" + phone;
    }

    /** The backend's payload encoding (Base64 of the UTF-8 text). */
    public static String encrypt(String text) {
        // NO_WRAP keeps the output on one line, with no line breaks inserted.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        // A value wrapped in double quotes, as a JSON string body would be, loses the quotes
        // before decoding; DEFAULT decoding also accepts line-wrapped input.
        if (text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The log server's encoding of log_data (the same Base64). */
    public static String encode(String text) {
        return encrypt(text);
    }

    /** A GET url: base, path and the query of params. */
    public static String buildUrl(String base, String path, Map<String, String> params) {
        // The host override is applied to base plus path before any query is added, so the query
        // itself is never rewritten.
        StringBuilder sb = new StringBuilder(HostOverride.apply(base + path));
        // A '?' already in the path makes the first parameter join with '&'.
        char sep = sb.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key or value are dropped, not sent empty.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                // Both sides are form-encoded, so a space becomes '+'. Example: base B, path /p,
                // params {a: "x y"} gives B/p?a=x+y.
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this is not expected to run.
                throw new IllegalStateException(e);
            }
            sep = '&';
        }
        return sb.toString();
    }

    /** The installed UPI apps the pay type's channel can pay with. */
    public static String[] getUpiPackages(Context context, String payType) {
        PayChannel channel = PayOptionLogic.findPayProvider(payType);
        String[] packages = channel == null ? null : channel.getUpiPackages(context);
        // Never returns null: no channel for the pay type, or a null list from it, gives an empty
        // array.
        return packages == null ? new String[0] : packages;
    }

    /** Asks the pay type's channel whether an option (a wallet code) can be used now. */
    public static void queryPayOption(Context context, String payType, PaymentOption option, String code, PayOptionListener listener) {
        PayChannel channel = PayOptionLogic.findPayProvider(payType);
        if (channel == null) {
            // With no channel the listener hears onUnavailable at once, on the caller's thread.
            listener.onUnavailable();
        } else {
            channel.checkAvailability(context, option, code, listener);
        }
    }

    public static Drawable loadIcon(Resources resources, int id) {
        return resources.getDrawable(id);
    }

    /**
     * Shows the placeholder, then the image at url once fetched, if the view still shows the same
     * row (its tag_list_icon tag: the row's code or url).
     */
    public static void loadIcon(final ImageView view, final String url, int placeholder) {
        // The placeholder is set first, so a recycled view never keeps the previous row's image
        // while loading.
        view.setImageResource(placeholder);
        // The row tag is captured now, before the fetch, to compare with the view's tag once the
        // bitmap is ready.
        final Object row = view.getTag(R.id.tag_list_icon);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ICONS.execute(() -> {
            try {
                if (iconClient == null) {
                    iconClient = new OkHttpClient();
                }
                Request request = new Request.Builder().url(HostOverride.apply(url)).build();
                try (Response response = iconClient.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // A body that doesn't decode as an image gives null, and nothing is posted.
                    if (bitmap != null) {
                        MainThreadPoster.post(() -> {
                            // Sets the image only if the view is still tagged with the same row; a
                            // view rebound to another row, or one that had no tag, keeps its
                            // placeholder.
                            if (row != null && row.equals(view.getTag(R.id.tag_list_icon))) {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // the placeholder stays
            }
        });
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Every permission must be granted; with none given the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Hands a permission result to each receiver that takes PermissionCallbacks. */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Splits by index, so grantResults must be at least as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Receivers that don't implement PermissionCallbacks are skipped; each one hears granted
        // before denied, and an empty list is never delivered.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, or no input service, makes this do nothing.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A new file for a camera picture, in the app's pictures folder (shared through the FileProvider). */
    public static File createImageFile(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to internal storage when external storage is unavailable.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // Only the path is built; the folder is made, but no file is created on disk.
        return new File(dir, "pan_card_" + System.currentTimeMillis() + ".jpg");
    }

    /** The cache file of the compressed picture (one file, each compression replaces it). */
    public static File getCacheFile(Activity activity) {
        return new File(activity.getCacheDir(), "pan_card_compressed.jpg");
    }

    /** The _data column (a file path) of a content uri, or null. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Try-with-resources closes the cursor and skips a null one; any query error, such as a
        // missing _data column, ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            // no path
        }
        return null;
    }

    /** The size of a file in bytes, 0 when there is none. */
    public static long getFileSize(String path) {
        // A missing file also gives 0, since File.length returns 0 for it.
        return path == null ? 0 : new File(path).length();
    }
}
