/*
 * Static helpers used by the game screens for display size, level pacing, store and sharing
 * intents, text layout, a download prompt and board parsing. Most methods catch their own
 * exceptions and report them through CrashReporter, then return a fallback instead of throwing.
 * showDownloadDialog ties several helpers together: it fills the dialog text, justifies it with
 * justifyText, colours the button through applyButtonColor and sends the download tap to
 * openStoreListing. openStoreListing first calls ensureNetwork, which relies on
 * ConnectivityActivity.isNetworkAvailable.
 */
package app.game.support;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caviarcore.onetclassic.R;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import pikachu.co.dien.connect.animal.classic.activity.BaseGameActivity;

public class GameUtils {
  // Đường chéo màn hình (in inch) --------------------------------------------------------------------
  public static float getScreenDiagonalInches(DisplayMetrics metrics) {
    // Pixels divided by dots per inch give inches on each axis, and Pythagoras gives the diagonal.
    // For example, 1080 by 1920 px at 400 dpi gives 2.7 and 4.8 in, so sqrt(7.29 + 23.04) ≈ 5.5
    // in. Null metrics land in the catch and return 5.
    try {
      int width = metrics.widthPixels;
      int height = metrics.heightPixels;
      float dpiX = metrics.xdpi;
      float dpiY = metrics.ydpi;
      return (float)Math.sqrt(Math.pow(width/dpiX, 2) + Math.pow(height/dpiY, 2));
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    return 5;  // fall back to some sensible default
  }

  // Tính giá trị theo mức chơi và chế độ chơi ----------------------------------
  public static int getDelayForLevel(int level, String mode) {
    // A null mode throws from the string switch, and an unknown mode returns 200. In medium mode,
    // level 5 gives 500 - 50 = 450, level 10 gives 460 - 3 = 457, levels above 70 give 270. In
    // easy mode, level 100 gives 60 and anything higher gives 55; very easy is the same shape, 10
    // lower.
    switch (mode) {
      case "HARD_MODE":
        // The hard table falls by 10 up to level 9, by 5 per pair of levels up to 34, by 5 per
        // level up to 61, then by 4 per level to 294 at level 70. Every other level, including 0
        // and negatives, takes the default of 290.
        switch (level) {
          case 1:
          case 2:
            return 600;
          case 3:
            return 590;
          case 4:
            return 580;
          case 5:
            return 570;
          case 6:
            return 560;
          case 7:
            return 550;
          case 8:
            return 540;
          case 9:
            return 530;
          case 10:
          case 11:
            return 525;
          case 12:
          case 13:
            return 520;
          case 14:
          case 15:
            return 515;
          case 16:
          case 17:
            return 510;
          case 18:
          case 19:
            return 505;
          case 20:
          case 21:
            return 500;
          case 22:
          case 23:
            return 495;
          case 24:
            return 490;
          case 25:
          case 26:
            return 485;
          case 27:
          case 28:
            return 480;
          case 29:
          case 30:
            return 475;
          case 31:
          case 32:
            return 470;
          case 33:
          case 34:
            return 465;
          case 35:
            return 460;
          case 36:
            return 455;
          case 37:
            return 450;
          case 38:
            return 445;
          case 39:
            return 440;
          case 40:
            return 435;
          case 41:
            return 430;
          case 42:
            return 425;
          case 43:
            return 420;
          case 44:
            return 415;
          case 45:
            return 410;
          case 46:
            return 405;
          case 47:
            return 400;
          case 48:
            return 395;
          case 49:
            return 390;
          case 50:
            return 385;
          case 51:
            return 380;
          case 52:
            return 375;
          case 53:
            return 370;
          case 54:
            return 365;
          case 55:
            return 360;
          case 56:
            return 355;
          case 57:
            return 350;
          case 58:
            return 345;
          case 59:
            return 340;
          case 60:
            return 335;
          case 61:
            return 330;
          case 62:
            return 326;
          case 63:
            return 322;
          case 64:
            return 318;
          case 65:
            return 314;
          case 66:
            return 310;
          case 67:
            return 306;
          case 68:
            return 302;
          case 69:
            return 298;
          case 70:
            return 294;
          default:
            return 290;
        }
      case "MEDIUM_MODE":
        if (level <= 9)
          return 500 - level * 10;
        if (level <= 70)
          return 460 - (level - 9) * 3;
        return 270;
      case "EASY_MODE":
        if (level <= 100)
          return 160 - level;
        return 55;
      case "VERY_EASY_MODE":
        if (level <= 100)
          return 150 - level;
        return 45;
    }
    return 200;
  }

  // Đưa thiết bị đến trang định vị 1 ứng dụng -----------------------------------------------------------
  public static void openStoreListing(Context context, String app) {
    // When offline, ensureNetwork has already shown a toast, so the method simply returns.
    if (!ensureNetwork(context)) {
      return;
    }
    // The market scheme opens the store app; if no installed activity handles it, the web listing
    // is opened in a browser instead.
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
    }
  }

  // Canh đều chữ trong TextView --------------------------------------------------------------------
  public static void justifyText(TextView view) {

    final AtomicBoolean justified= new AtomicBoolean(false);

    final String text = view.getText().toString();

    final TextPaint paint = view.getPaint();

    CharSequence seq=view.getText();

    // An existing Spannable is reused, so the spans land on the text object already shown; plain
    // text is copied into a new SpannableString.
    final Spannable sText=seq instanceof Spannable?(Spannable)seq:new SpannableString(text);



    // Posting defers the work until the view has been laid out; before layout, the line count, the
    // width and the layout are not yet valid.
    view.post(()->{

      if (justified.get()) {
        return;
      }

      int firstPos, lastPos;

      int lineCount=view.getLineCount();
      int width=view.getWidth();

      for(int i=0; i<lineCount ;i++) {

        // The layout offsets index into text, the same string the view displays, so they also
        // address sText.
        firstPos=view.getLayout().getLineStart(i);
        lastPos=view.getLayout().getLineEnd(i);

        String line=text.substring(firstPos, lastPos);

        // The last line is left ragged; the loop exits before padding it.
        if(i==lineCount-1) {
          break;
        }

        String trimmed=line.trim();
        String mline=line.replaceAll(" ", "");

        // width of one space so the line fills the whole view
        float charSize=(width-paint.measureText(mline))/
                (trimmed.length()-mline.length());

        // Leading and trailing spaces get zero-width spans so they take no room, and only inner
        // spaces are widened.
        HashSet<Integer> edgeSpaces=edgeSpaceIndices(line);


        for (int j = 0; j<line.length(); j++) {

          char ch = line.charAt(j);

          // A fully transparent drawable is used, so each span adds width without drawing
          // anything.
          Drawable d = new ColorDrawable(0x00FFFFFF);

          if(ch==' ') {

             if(edgeSpaces.contains(j)) {
               d.setBounds(0, 0, 0, 0); //filling character

             } else {
               d.setBounds(0, 0, (int)charSize, 0); //filling character

             }


            ImageSpan span = new ImageSpan(d);
            // Each span covers exactly one space character, at its offset within the whole text.
            sText.setSpan(span, firstPos+j, firstPos+j+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }



        }

      }

      // Setting the text again applies the spans; a new SpannableString would not be shown
      // otherwise.
      view.setText(sText);
      justified.set(true);
    });



  }

  public static void underlineText(TextView view, String text) {
    // The text is parsed as HTML, so any markup characters inside it are interpreted rather than
    // shown literally.
    view.setText(Html.fromHtml("<u>" + text + "</u>"));
  }

  // Đổi màu nút bấm --------------------------------------------------------------------
  public static void applyButtonColor(FButton button, String color) {
    // Null or empty falls back to white; any other string must be a colour Color.parseColor
    // accepts, or it throws.
    if (!isNonEmptyString(color)) {
      color = "#ffffff";
    }
    button.setButtonColor(Color.parseColor(color));
  }

  // Gửi mail góp ý về trò chơi ---------------------------------------------------------
  public static void sendFeedbackMail(BaseGameActivity activity) {
    try {
      activity.logEvent("mail");
      String emailAddress = "feedback@mail.example";
      // SENDTO with a mailto URI limits the chooser to apps that handle email.
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
          "mailto", emailAddress, null));
      intent.putExtra(Intent.EXTRA_SUBJECT, "Góp ý về trò chơi Pikachu Cổ Điển");
      activity.startActivity(Intent.createChooser(intent, "Chọn ứng dụng để gửi mail góp ý"));
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  // Chia sẻ trò chơi đến bạn bè ---------------------------------------------------------
  public static void shareApp(BaseGameActivity activity, String packageName) {
    try {
      activity.logEvent("share");
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      // NEW_DOCUMENT lets the chosen share target open as its own task.
      sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Trò chơi Pikachu Cổ Điển hay nhất");
      // The shared text is the web store link for the given package.
      sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
      activity.startActivity(Intent.createChooser(sendIntent, "Chọn hình thức chia sẻ đến bạn bè"));
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  // Hiển thị hộp thoại mời tải ứng dụng ---------------------
  public static void showDownloadDialog(BaseGameActivity activity, String title, String message, String packageName, boolean cancelable) {
    try {
      activity.logEvent("showDownload");
      View view = activity.getLayoutInflater().inflate(R.layout.start_view_download, null);
      AlertDialog.Builder adb = new AlertDialog.Builder(activity);
      adb.setView(view);
      AlertDialog ad = adb.create();
      // Taps outside the dialog never close it, whichever cancelable value is passed.
      ad.setCanceledOnTouchOutside(false);

      if (cancelable) { // nếu nhấn thoát bình thường
        view.findViewById(R.id.imgExit).setOnClickListener(view1 -> {
          ad.dismiss();
          activity.logEvent("showDownloadExit");
        });
      } else { // không cho thoát: ẩn nút thoát và chặn mọi phím
        view.findViewById(R.id.imgExit).setVisibility(View.INVISIBLE);
        // Returning true consumes every key, including Back, so only the download button can close
        // the dialog.
        ad.setOnKeyListener((arg0, keyCode, event) -> true);
      }

      TextView txtTitle = view.findViewById(R.id.title);
      TextView txtContent = view.findViewById(R.id.content);
      // A failure here is reported on its own, so the dialog is still filled and shown.
      try {
        txtContent.setMovementMethod(new ScrollingMovementMethod());
      } catch (Exception e) {
        CrashReporter.logException(e);
      }
      txtTitle.setText(title);
      txtContent.setText(message);
      // Justification must follow setText, because it reads the text the view currently holds.
      GameUtils.justifyText(txtContent);
      FButton button = view.findViewById(R.id.download);
      // An empty colour makes applyButtonColor fall back to white.
      GameUtils.applyButtonColor(button, "");

      button.setOnClickListener(view12 -> {
        ad.dismiss();
        activity.logEvent("showDownloadDownload");
        // The dialog is dismissed first; openStoreListing may then show an offline toast instead
        // of opening the store.
        GameUtils.openStoreListing(activity, packageName);
      });

      ad.show();
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  // Kiểm tra vùng miền --------------------------------------------
  public static boolean isVietnameseLocale() {
    try {
      // All four checks must pass: the language and country codes, plus the display names, which
      // are rendered in the default locale's own language and come from the runtime's locale data.
      return
          Locale.getDefault().getLanguage().equals("vi")
              && Locale.getDefault().getDisplayLanguage().equals("Tiếng Việt")
              && Locale.getDefault().getCountry().equals("VN")
              && Locale.getDefault().getDisplayCountry().equals("Việt Nam");
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    return false;
  }

  // Kiểm tra mạng có sẵn hay không, nếu không thì báo lỗi -----------------------------
  public static boolean ensureNetwork(Context context) {
    if (!ConnectivityActivity.isNetworkAvailable(context)) {
      // The user sees a short toast with the shared network-error string, and the caller gets
      // false.
      Toast.makeText(context, context.getString(R.string.reward_network_error), Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  // Chuyển đổi từ chuỗi sang mảng 2 chiều -----------------------------------------
  public static int[][] parseGrid(String grid) {
    int[][] rs = new int[1][1];
    ArrayList<Integer> list = new ArrayList<>();
    // Tokens are separated by single-space delimiters only; a null grid throws, and a non-integer
    // token throws NumberFormatException from parseInt.
    StringTokenizer tk = new StringTokenizer(grid, " ");

    while (tk.hasMoreTokens()) {
      list.add(Integer.parseInt(tk.nextToken()));
    }

    // Only four token counts are recognised, each read row-major into a fixed board: 80 to 8x10,
    // 96 to 8x12, 160 to 10x16 and 198 to 11x18. For example, 8x10 cell [2][3] takes token 23. Any
    // other count returns a 1x1 array holding 0.
    switch (list.size()) {
      case 80:
        rs = new int[8][10];
        for (int i = 0; i < 8; i++) {
          for (int j = 0; j < 10; j++) {
            rs[i][j] = list.get(10 * i + j);
          }
        }
        break;
      case 96:
        rs = new int[8][12];
        for (int i = 0; i < 8; i++) {
          for (int j = 0; j < 12; j++) {
            rs[i][j] = list.get(12 * i + j);
          }
        }
        break;
      case 160:
        rs = new int[10][16];
        for (int i = 0; i < 10; i++) {
          for (int j = 0; j < 16; j++) {
            rs[i][j] = list.get(16 * i + j);
          }
        }
        break;
      case 198:
        rs = new int[11][18];
        for (int i = 0; i < 11; i++) {
          for (int j = 0; j < 18; j++) {
            rs[i][j] = list.get(18 * i + j);
          }
        }
        break;
    }
    return rs;
  }

  public static boolean isPackageInstalled(Context context, String packagename) {
    if (packagename == null || packagename.isEmpty()) {
      return false;
    }
    try {
      // A missing package makes getPackageInfo throw NameNotFoundException, which turns into false
      // here.
      context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isNonEmptyString(String s) {
    return s != null && !s.isEmpty();
  }

  // Vị trí các dấu cách ở đầu và cuối dòng
  private static HashSet<Integer> edgeSpaceIndices(String line) {
    HashSet<Integer> rs = new HashSet<>();

    // The first loop collects leading spaces; if the line is all spaces, every index is returned
    // at once.
    for (int i = 0; i < line.length(); i++) {
      if (line.charAt(i) == ' ') {
        rs.add(i);
      } else {
        break;
      }
    }

    if (rs.size() == line.length()) {
      return rs;
    }

    // The second loop collects trailing spaces from the end and stops above index 0, which the
    // first loop has already covered. For example, "  ab c " yields {0, 1, 6}.
    for (int i = line.length() - 1; i > 0; i--) {
      if (line.charAt(i) == ' ') {
        rs.add(i);
      } else {
        break;
      }
    }

    return rs;

  }
}
