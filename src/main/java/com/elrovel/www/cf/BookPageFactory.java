package com.elrovel.www.cf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elrovel.www.cf.help.Tishi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text file into screen lines and pages for the BP reader. openbook lays the whole text
 * out once; prePage and nextPage move one page and set isfirstPage/islastPage when they cannot
 * move; onDraw paints the current page.
 */
public class BookPageFactory {
    private int mWidth, mHeight;
    private int marginWidth, marginHeight;
    private int mFontSize, mLineSpace;
    // lines that fit on one page
    private int mLineCount;
    private Paint mPaint;
    private List<String> mLines = new ArrayList<String>();
    // index of the current page
    private int mPage = 0;
    private boolean m_isfirstPage, m_islastPage;
    private int mBackColor = 0xfff6f1e3;

    public BookPageFactory(Context context, int w, int h) {
        mWidth = w;
        mHeight = h;
        marginWidth = Tishi.dip2px(context, 15);
        marginHeight = Tishi.dip2px(context, 20);
        mFontSize = Tishi.dip2px(context, 18);
        mLineSpace = mFontSize / 2;
        // At least one line per page even on a tiny view. With height 800, margins 40, font 36 and
        // spacing 18: (800 - 80) / 54 = 13 lines.
        mLineCount = Math.max(1, (mHeight - marginHeight * 2) / (mFontSize + mLineSpace));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(0xff333333);
    }

    /**
     * Reads the file in gb2312, the charset LookBp and turntest write it in, and starts at the
     * first page.
     */
    public void openbook(String strFilePath) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(strFilePath), "gb2312");
        StringBuilder text = new StringBuilder();
        char[] buf = new char[1024];
        int n;
        while ((n = reader.read(buf)) != -1) {
            text.append(buf, 0, n);
        }
        reader.close();
        mLines.clear();
        float visibleWidth = mWidth - marginWidth * 2;
        // Dropping \r keeps CRLF text free of stray characters; the -1 limit keeps trailing empty
        // lines.
        for (String para : text.toString().replace("\r", "").split("\n", -1)) {
            // An empty paragraph still takes one screen line.
            if (para.length() == 0) {
                mLines.add("");
            }
            while (para.length() > 0) {
                // At least one char per line, so a width narrower than a glyph still ends the
                // loop.
                int count = Math.max(1, mPaint.breakText(para, true, visibleWidth, null));
                mLines.add(para.substring(0, count));
                para = para.substring(count);
            }
        }
        mPage = 0;
        m_isfirstPage = false;
        m_islastPage = false;
    }

    public void onDraw(Canvas c) {
        c.drawColor(mBackColor);
        int y = marginHeight;
        int end = Math.min(mLines.size(), (mPage + 1) * mLineCount);
        for (int i = mPage * mLineCount; i < end; i++) {
            // drawText takes the baseline, so y moves down by the font size before each line.
            y += mFontSize;
            c.drawText(mLines.get(i), marginWidth, y, mPaint);
            y += mLineSpace;
        }
    }

    public void prePage() throws IOException {
        if (mPage <= 0) {
            m_isfirstPage = true;
            return;
        }
        m_isfirstPage = false;
        mPage--;
    }

    public void nextPage() throws IOException {
        // This is the last page when the next one would start past the text. With 26 lines at 13 a
        // page, page 1 is last.
        if ((mPage + 1) * mLineCount >= mLines.size()) {
            m_islastPage = true;
            return;
        }
        m_islastPage = false;
        mPage++;
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }
}
