package com.hl.faceart.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solteza.universal.activity.BaseTitleActivity;
import com.hl.faceart.R;
import com.hl.faceart.utils.ImageUtils;
import com.mimetro.AndroidConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PsActivity extends BaseTitleActivity {

    private String picPath;

    private ImageView resultImage;

    private Button detectButton;


    private final Paint redPaint = new Paint();

    private final Paint greenPaint = new Paint();


    private void initPaints() {
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(5);

        greenPaint.setAntiAlias(true);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStrokeWidth(5);
        greenPaint.setStyle(Paint.Style.STROKE);
    }

    private byte[] toByteArray(Bitmap b) {
        ByteBuffer buffer = ByteBuffer.allocate(b.getByteCount());
        b.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private void detectAndDraw(Bitmap source) {
        initPaints();
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        AndroidConfig config = AndroidConfig.a();
        config.f();
        config.c();
        config.d(AndroidConfig.ImageFormat.RGBA);
        config.e(source.getWidth(), source.getHeight());
        config.g(source.getWidth(), source.getWidth());
        com.mimetro.a.d(this, config);

        canvas.drawBitmap(source, 0, 0, null);

        byte[] d = toByteArray(bitmap);
        com.mimetro.a.b result = com.mimetro.a.b(d);
        List<com.mimetro.b.b> faceLandmarks = new ArrayList<>();
        //检测到人脸时，取第一张人脸的关键点，依次处理左眼和右眼
        if (result.b() > 0){
            result.a();
            faceLandmarks = result.d();

            Point leftEyePoint = getLeftEyeCenter(faceLandmarks.get(0));
            Point rightEyePoint = getRightEyeCenter(faceLandmarks.get(0));

            Bitmap bitMap = ImageUtils.warpAround(bitmap, leftEyePoint, 100, 10F);
            Bitmap result_bmp =  ImageUtils.warpAround(bitMap, rightEyePoint, 100, 10F);
            resultImage.setImageBitmap(result_bmp);
        }
    }


    private void onDetectClick(Bitmap bitmap, View view) {
        detectAndDraw(bitmap);
    }

    @Override
    protected void initData() {

        picPath = getIntent().getStringExtra("pic_path");

        resultImage = (ImageView) findViewById(R.id.iv_result);
        detectButton = (Button) findViewById(R.id.btn_detect);

        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        resultImage.setImageBitmap(bitmap);

        detectButton.setOnClickListener(view -> onDetectClick(bitmap, view));

    }

    Point getLeftEyeCenter(com.mimetro.b.b faceLandmarks){
        //获取左眼的位置
        com.mimetro.b.c_2 point1 = faceLandmarks.a.get(105);
        com.mimetro.b.c_2 point2 = faceLandmarks.a.get(113);
        return new Point((int)((point1.a+point2.a)/2.0F), (int)((point1.b+point2.b)/2.0F));
    }

    Point getRightEyeCenter(com.mimetro.b.b faceLandmarks){
        //获取右眼的位置
        com.mimetro.b.c_2 point1 = faceLandmarks.a.get(121);
        com.mimetro.b.c_2 point2 = faceLandmarks.a.get(129);
        return new Point((int)((point1.a+point2.a)/2.0F), (int)((point1.b+point2.b)/2.0F));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps;
    }

    @Override
    protected Object getTitleContent() {
        return "";
    }
}
