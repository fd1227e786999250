/*
 * Inflates custom views from the layouts of their screens, forces an exact size, draws them into
 * ARGB bitmaps and checks pixels, text or measurements. Only the tests that inspect drawn pixels
 * or text layout run in native graphics mode; the rest stay in the default sandbox. The dialog and
 * mission-card tests launch the signed-in home screen and read whichever dialog or row it shows.
 */
package tw.com.BelteTia.CustomSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tw.com.BelteTia.CustomSDK.ParallaxedView.ParallaxScrollView;

/**
 * G9: the custom views, inflated from their screens' layouts and fed as those screens do; checked by what they draw and measure.
 * Pixels need native graphics; tests that reach the native key library stay in the default sandbox (it loads once per process).
 */
public class CustomViewsTest extends AppTest {
    /**
     * A bare activity, built with each test instance, is the inflation context and dialog owner.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        return LayoutInflater.from(host).inflate(layout, null);
    }

    /**
     * EXACTLY specs force the size whatever the layout params say; the view is laid out at the
     * origin and drawn into a fresh bitmap.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts only exact colour matches in column x, so anti-aliased edge pixels are not counted.
     */
    private static int countInColumn(Bitmap b, int x, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportChartDrawsOneBarPerWeekAsTallAsItsPoints() {
        BarChart chart = inflate(R.layout.frag_sharing_links_mission_report).findViewById(R.id.sharing_report_BarChart);
        SparseIntArray weeks = new SparseIntArray();
        // Week 1 with 10 points and week 2 with 40: the second bar should be four times the first,
        // give or take 4 pixels of rounding.
        weeks.put(1, 10);
        weeks.put(2, 40);
        chart.setData(weeks);
        Bitmap b = draw(chart, 480, 400);
        // plot from 40dp + width/8 to width - 16dp, two slots: bar centres at 191 and 373 (mdpi)
        int bar = ContextCompat.getColor(host, R.color.action_bar_background);
        int first = countInColumn(b, 191, bar), second = countInColumn(b, 373, bar);
        assertTrue(first > 10);
        assertTrue("heights " + first + " / " + second, Math.abs(second - 4 * first) <= 4);
        // Column 282 lies between the two bar centres, so it must hold no bar colour.
        assertEquals(0, countInColumn(b, 282, bar));

        // With only week 3 at 40 points there is a single slot from 100 to 464, centred at
        // (100+464)/2 = 282, and its bar matches the earlier 40-point height.
        chart.clear();
        weeks.clear();
        weeks.put(3, 40);
        chart.setData(weeks);
        b = draw(chart, 480, 400);
        assertEquals(second, countInColumn(b, 282, bar));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barcodeNumberIsWrittenDownwards() {
        VerticalLabelView label = inflate(R.layout.myqrcode_zoom).findViewById(R.id.myqrcode_zoom_num);
        label.setTextSize(30);
        label.setText("0123456789012");
        Bitmap b = draw(label, 48, 200);
        // Starts with an inverted bounding box, then grows it over pixels more than half opaque.
        int minX = 48, maxX = -1, minY = 200, maxY = -1;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 200; y++) {
                if (Color.alpha(b.getPixel(x, y)) > 128) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        }
        // Vertical text must be over three times taller than wide; maxX > minX ensures something
        // was drawn.
        assertTrue("text spans " + (maxX - minX) + " x " + (maxY - minY), maxY - minY > 3 * (maxX - minX) && maxX > minX);
    }

    @Test
    public void exchangeDetailHeaderMovesAtAFractionOfTheScroll() {
        ParallaxScrollView scroll = inflate(R.layout.fragment_exchange_item_detail).findViewById(R.id.exchange_detail_scrollview);
        View header = ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        // Content taller than the 400-pixel viewport, so scrolling to 190 is not clamped.
        scroll.getChildAt(0).setMinimumHeight(2000);
        draw(scroll, 480, 400);
        scroll.scrollTo(0, 190);
        // 190 pixels of scroll move the header by 100; scrolling back to 0 resets it.
        assertEquals(100f, header.getTranslationY(), 0.01f);
        scroll.scrollTo(0, 0);
        assertEquals(0f, header.getTranslationY(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longTextIsCutToItsLinesWithAnEllipsis() {
        EllipsizingTextView text = new EllipsizingTextView(host, Robolectric.buildAttributeSet().build());
        // Fixed 200-pixel width, so the long text needs more than two lines.
        text.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setMaxLines(2);
        String full = "Exchange your points for coffee, game cards and many other gifts every week of the year";
        text.setText(full);
        draw(text, 200, 300);
        String shown = text.getText().toString();
        // Shown text ends in "..." and everything before that is a prefix of the full text.
        assertTrue(shown, shown.endsWith("...") && full.startsWith(shown.substring(0, shown.length() - 3)));
        assertTrue(text.getLayout().getLineCount() <= 2);

        // Short text that fits is left as set.
        text.setText("Coffee");
        draw(text, 200, 300);
        assertEquals("Coffee", text.getText().toString());
    }

    @Test
    public void moreMissionsDialogShowsAMemberTheDisclaimer() {
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent());
        // Opening the more-missions entry shows an AlternativeMissionDialog; tapping a provider
        // closes it and opens an AlertDialog with the disclaimer.
        tapMission(home, "article_type", "more_mission");
        AlternativeMissionDialog more = (AlternativeMissionDialog) ShadowDialog.getLatestDialog();
        more.findViewById(R.id.tapjoy).performClick();
        assertFalse(more.isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.third_party_reward_disclaimer), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void downloadDialogShowsCountAndPercent() {
        DownloadProgressDialog progress = new DownloadProgressDialog(host);
        progress.show();
        // Total 8, done 3: count "3/8" and percent 3*100/8 = 37.5, shown as 37, with the bar at 3.
        progress.updateProgress(8, 3);
        assertEquals("3/8  37%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(3, ((ProgressBar) progress.findViewById(R.id.pb)).getProgress());
    }

    @Test
    public void newsArticleInTheMissionListIsShownOnAMissionCard() {
        signIn();
        View row = missionRow(launch(MainActivity.class, new Intent()), "article_type", "latest_news");
        MissionCard card = row.findViewById(R.id.mi_item);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.mi_item_old).getVisibility());
        String texts = AppTest.texts(card);
        // The news card must show title, body and the formatted time, while the old row layout
        // stays hidden.
        assertTrue(texts, texts.contains("Spring event") && texts.contains("Double points all week") && texts.contains("2020 年 03 月 05 日下午 2:30"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reservationCaptchaDrawsItsCodeReadably() {
        RandomCaptcha captcha = inflate(R.layout.p2g_22_reservation_mission).findViewById(R.id.rc_captcha);
        captcha.refreshCode();
        // The code is five capitals or digits.
        assertTrue(captcha.getCode(), captcha.getCode().matches("[A-Z0-9]{5}"));
        Bitmap b = draw(captcha, 120, 48);
        // The corner pixel is taken as background; a pixel counts as ink when its summed RGB
        // difference from it exceeds 200, and more than 50 must.
        int background = b.getPixel(0, 0), ink = 0;
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 48; y++) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(background)) + Math.abs(Color.green(p) - Color.green(background)) + Math.abs(Color.blue(p) - Color.blue(background)) > 200) ink++;
            }
        }
        assertTrue("contrasting pixels " + ink, ink > 50);
    }
}
