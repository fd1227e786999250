/*
 * Draws a captcha: a random string of uppercase letters and digits in the bottom third of the
 * view, optionally gradient-filled, over random lines and colored dots. Size, colors and counts
 * come from styled attributes read once in the constructor. refreshCode must run before the first
 * draw, since onDraw reads the code. Each draw places lines and dots at new random spots, while
 * character heights stay fixed after the first draw.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevio.solvalix.R;

/**產生錯綜複雜的Captcha圖片
 */
public class RandomCaptcha extends View
{
    // context
    Context context;
    // 自定義字元庫
    private String[] charset;

    // 各個數字字元、符號資訊的 y 座標點
    private int[] yPositions;

    // 驗證字串
    String code = null;
    // 畫筆
    Paint paint = new Paint();
    // 字串 y 位置已經決定
    private boolean arrayReady = false;
    /**
     * Read from indexes 2, 1, 6, 3, 0, 4 and 5 of R.styleable.r1; codeLength defaults to 5 and
     * sizes yPositions, the generated code and the draw loop.
     */
    private final int dotCount;
    private final int lineCount;
    private final int codeLength;
    private final int textColor;
    private final int backgroundColor;
    private final int gradientStart;
    private final int gradientEnd;

    public RandomCaptcha(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // 自定義字元庫
        charset = new String[36];
        // 初始化charset
        int i = 0, j = 65;
        char temp;
        // Fills the 36 slots with A to Z (codes 65 to 90) followed by 0 to 9.
        for (; j <= 90; ++j)
        {
            temp = (char) j;
            charset[i] = String.valueOf(temp);
            ++i;
        }
        for (j = 0 ; j < 10 ; ++j)
        {
            charset[i] = String.valueOf(j);
            ++i;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.r1);

        dotCount = typedArray.getInteger(2, 0);
        lineCount = typedArray.getInteger(1, 0);
        codeLength = typedArray.getInteger(6, 5);
        yPositions = new int[codeLength];

        // Falls back to 30 px when the attribute is absent.
        float textSize = typedArray.getDimension(7, 30f);
        textColor = typedArray.getColor(3, Color.WHITE);
        gradientStart = typedArray.getColor(4, Color.WHITE);
        gradientEnd = typedArray.getColor(5, Color.WHITE);
        backgroundColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();

        paint.setAntiAlias(true);
       paint.setTextSize(textSize);
       paint.setColor(textColor);
       paint.setStrokeWidth(3f);
  }
    /**產生一隨機坐標 每一位控制線左右兩點x,y
     */
    public static int[] randomLineCoords(int height , int width)
    {
        // 一條直線需要4個座標點
        int[] temp = { 0 , 0 , 0 , 0};
        // Two independent random points, so a line may be very short.
        for (int i = 0 ; i < 4 ; i += 2)
        {
            // {x,y,x,y}
            temp[i] = (int) (Math.random() * width);
            // 動態產生 y 坐標
            temp[i + 1] = (int) (Math.random() * height);
        }
        return temp;
    }

    /**產生隨機的圖片上的點的位置
     */
    public static int[] randomDotCoords(int height , int width)
    {
        // 一個點有2個坐標值
        int[] temp = {0 , 0, 0, 0};
        // 圖畫震動 點
        temp[0] = (int) (Math.random() * width);
        // 圖畫震動 點
        temp[1] = (int) (Math.random() * height);

        return temp;
    }

    /**設定每一字元 y 坐標
     */
    private void setArrPositionValue(int height)
    {
        // Heights are chosen once from the first draw's height; later draws and size changes reuse
        // them.
        if (arrayReady) return;
        for (int i = 0; i < codeLength; i++) {
            yPositions[i] = randomY(height);
        }
        arrayReady = true;
    }

    /**更新驗證碼
     */
    public void refreshCode()
    {
        //更新驗證碼
        code = generateCode();
        // 繪製整個View
        this.invalidate();
    }

    // 隨機建立 codeLength 個字元作為 驗證碼
    public String generateCode()
    {
        StringBuffer result = new StringBuffer();
        int tmp = 0;
        for (int i = 0; i < codeLength; i++)
        {
            // Uniform index in 0 to 35, so characters may repeat.
            tmp = (int) (Math.random() * charset.length);
            result.append(charset[tmp]);
        }
        return result.toString();
    }

    // 回傳 y 坐標
    public int randomY(int height)
    {
        // Puts the baseline in the bottom third: with height 90, temHeight is 30 and the result is
        // 60 to 89.
        int temHeight = height / 3;
        return ((int) (Math.random() * temHeight)) + (height - temHeight);
    }

    /**取得驗證碼
     */
    public String getCode()
    {
        // Null until refreshCode has run.
        return code;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // 設置canvas背景
        canvas.drawColor(backgroundColor);
        // 高度
        int height = this.getHeight();
        // 設置每個文字的坐標(高度)
        setArrPositionValue(height);
        // 寬度
        int width = this.getWidth();
        // 每個驗證文字之間的間隔值
        int sp_x = width / codeLength / 3; // 首個距離

        // Color.WHITE is -1, so with both gradient attributes at their default no shader is used
        // and the text is drawn in textColor.
        boolean isGradient = gradientStart != -1 || gradientEnd != -1;
        // The loop reads codeLength characters; generateCode produces exactly that many.
        char[] charArray = code.toCharArray();
        // 繪製驗證碼
        for (int i = 0; i < codeLength; i++) {
            if (isGradient) {
                // The gradient runs from half height to the bottom-right corner, so each
                // character's color depends on where it sits.
                LinearGradient shader = new LinearGradient(0, getHeight()/2, getWidth(), getHeight(), gradientStart, gradientEnd, Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }
            // x starts at a third of one slot and advances by width / (codeLength + 1): with width
            // 300 and codeLength 5, x is 20, 70, 120, 170, 220.
            canvas.drawText(charArray[i]+"", sp_x, yPositions[i] , paint);
            sp_x += width / (codeLength + 1);
        }
        // 清除gradient shading
        paint.setShader(null);
        //畫驗證碼背景之干擾線
        for (int i = 0 ; i < lineCount ; i++ )
        {
            // With the shader cleared, lines use the plain paint color, which is textColor here,
            // at a 3 px stroke.
            int[] temp = randomLineCoords(height, width);
            canvas.drawLine(temp[0], temp[1], temp[2], temp[3], paint);
        }
        //驗證碼背景圖形干擾點
        for (int i = 0 ; i < dotCount ; i++)
        {
            int[] temp = randomDotCoords(height, width);
            int red = (int) (Math.random() * 256);
            int green = (int) (Math.random() * 256);
            int blue = (int) (Math.random() * 256);
            // Each dot gets a random opaque color, which is why textColor is restored after the
            // loop for the next draw.
            paint.setARGB(255, red, green, blue);
                canvas.drawCircle(temp[0], temp[1], 2, paint);
        }
        paint.setColor(textColor);
    }
}
