/*
 * Posts a text update with up to three photos. The grid shows the chosen bitmaps plus an add cell,
 * picked images return through onActivityResult scaled down, and send packs the text and each
 * photo's Register2.imgToBase64 string into a trend.add request. The photos list is shared by the
 * adapter, the click listener and send, and each addition is followed by notifyDataSetChanged.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.SquareCenterImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发动态: 文字加最多三张图片, 图片以base64上传 (trend.add, trend_type C)
 */
public class Dynamic extends BaseActivity {
    /**
     * Request code for the image picker; onActivityResult ignores every other code.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    GridView gridView;
    EditText edit_tucao;
    TextView title;
    ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
    PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic);
        BarTintManager.addbar(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("发动态");
        edit_tucao = (EditText) findViewById(R.id.edit_tucao);
        edit_tucao.setHint("这一刻的想法...");
        findViewById(R.id.shared_layout).setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.grid);
        photoAdapter = new PhotoAdapter();
        gridView.setAdapter(photoAdapter);
        // position equals photos.size() only on the extra add cell. With two photos, position 2
        // opens the picker and positions 0 and 1 do nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一格是添加图片
                if (position == photos.size()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                }
            }
        });
    }

    public void go(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.send:
                // Sending is refused only when the trimmed text is empty and no photo is chosen;
                // text alone or a photo alone is enough.
                if (edit_tucao.getText().toString().trim().length() == 0 && photos.size() == 0) {
                    Toast.toast(this, "说点什么吧");
                    break;
                }
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null));
                    jsonObject.put("user_session", getSharedPreferences("user", MODE_PRIVATE).getString("user_session", null));
                    jsonObject.put("trend_type", "C");
                    jsonObject.put("trend_content", edit_tucao.getText().toString());
                    JSONArray img_links = new JSONArray();
                    // Photos are encoded in list order, so img_links keeps the order in which they
                    // were picked.
                    for (Bitmap photo : photos) {
                        img_links.put(Register2.imgToBase64("", photo, "JPG"));
                    }
                    jsonObject.put("img_links", img_links);
                    asycn.request(this, jsonObject, "trend.add");
                    // Unlike the other requests in these screens, this one calls setPost("post")
                    // before execute.
                    asycn.setPost("post");
                    String jsonStr = asycn.execute("").get();
                    // Only errcode AAAAAAA shows the toast and reloads the list; otherwise nothing
                    // is shown and the draft stays.
                    if (jsonStr != null && new JSONObject(jsonStr).getString("errcode").equals("AAAAAAA")) {
                        Toast.toast(this, "发布成功");
                        // 回到我的动态, 重新加载列表
                        MyTweetOrAll.reload(this, "C");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PHOTO_PICKED_WITH_DATA || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // 先读尺寸, 再按长边不超过约800像素缩小读入
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass with inJustDecodeBounds fills only outWidth and outHeight. The stream
            // is opened again for the real decode because this one has already been read.
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
            // Integer division gives the sample size. A 3000×2000 image gives 3000/800 = 3, which
            // the decoder rounds down to the power of two 2, so it decodes at about 1500×1000. A
            // long side under 1600 gives 1, which means no scaling.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 800);
            options.inJustDecodeBounds = false;
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
            // decodeStream returns null for data it cannot decode, and such a pick is dropped
            // without a message.
            if (photo != null) {
                photos.add(photo);
                photoAdapter.notifyDataSetChanged();
            }
        } catch (FileNotFoundException e) {
            // Shown when the content URI cannot be opened.
            Toast.toast(this, "没找到照片");
        }
    }

    /**
     * 已选的图片, 不满三张时最后加一格添加按钮
     */
    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Adds one cell for the add button while there are fewer than three photos. At three
            // the add cell disappears, so the grid allows no further picks.
            return photos.size() < 3 ? photos.size() + 1 : photos.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing here looks items up by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a new image view.
            ImageView imageView = new SquareCenterImageView(Dynamic.this, null);
            if (position < photos.size()) {
                imageView.setImageBitmap(photos.get(position));
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.ic_add);
            }
            return imageView;
        }
    }
}
