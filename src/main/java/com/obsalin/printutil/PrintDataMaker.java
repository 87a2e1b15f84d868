/*
 * Builds printer byte chunks for receipts. Each public method picks a 58mm or 80mm PrinterWriter
 * from the modle argument and issues alignment, font, text, separator and feed calls in order. It
 * collects the writer's output into a list of byte arrays, whose order is the order they should be
 * sent. The first chunk is taken by getDataAndReset right after centering. Image chunks follow
 * where used, and the last chunk comes from getDataAndClose after a partial cut. Order receipts
 * read JSON strings from a Bundle, while the picture and test receipts use only the constructor's
 * sizes and Context.
 */
package com.obsalin.printutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.obsalin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生成打印数据。传参modle为纸宽（58为58mm，其余为80mm），getTempData为测试用例
 */
public class PrintDataMaker {

    /**
     * Width and hight are handed to every writer as (hight, width), in that order; the class never
     * changes them after construction.
     */
    private int width;
    private int hight;
    private String qr;
    /**
     * Read only by getTempData, to load the launcher icon from resources.
     */
    Context context;

    public PrintDataMaker(Context context,String qr,  int width, int height) {
        this.qr = qr;
        this.width = width;
        this.hight = height;
        this.context=context;
    }
    /**
     * Prints the image file at path. Exceptions are logged and give an empty list, as an
     * unreadable file must not print as a partial receipt.
     */
    public List<byte[]> getPictureData(int modle,String path) {
        List<byte[]> bytes = new ArrayList<>();
        try {
            PrinterWriter printer;
            // Only exactly 58 selects the 58mm writer; any other value, such as 80 or 0, gets the
            // 80mm one.
            if (modle == 58) {
                printer = new PrinterWriter58mm(hight, width);
            } else {
                printer = new PrinterWriter80mm(hight, width);
            }
            printer.setAlignCenter();
            // This first chunk holds only what was written since the writer was made, plus the
            // center alignment. The image chunks added next print centered.
            bytes.add(printer.getDataAndReset());
            // Drawable.createFromPath gives null when the path cannot be decoded as an image, and
            // that null is passed straight to getImageByte.
            Drawable drawable= Drawable.createFromPath(path);
            bytes.addAll(printer.getImageByte(drawable));
            printer.feedPaperCutPartial();//打印结束后一定要做切纸
            // The writer is closed here, so this PrinterWriter must not be reused after this line.
            bytes.add(printer.getDataAndClose());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return bytes;
    }

    /**
     * Needs "order" (JSON object) and "details" (JSON array) in the bundle, "delivery" optional.
     * Any error is logged and thrown on to the caller, so no partial receipt is printed.
     */
    public List<byte[]> getOrderData(int modle, Bundle bundle) throws Exception {
        List<byte[]> bytes = new ArrayList<>();
        try {
            PrinterWriter printer;
            if (modle == 58) {
                printer = new PrinterWriter58mm(hight, width);
            } else {
                printer = new PrinterWriter80mm(hight, width);
            }
            printer.setAlignCenter();
            // After this reset every later command lands in one buffer, returned as a single final
            // chunk. The result therefore holds exactly two arrays when no exception occurs.
            bytes.add(printer.getDataAndReset());

            printer.setAlignLeft();
            printer.printLine();
            printer.printLineFeed();


            // The keys title, orderno, packfee, expressfee, discountsum and payment are read with
            // getString, so a missing one throws JSONException. Optional fields use optString
            // instead.
            JSONObject order=new JSONObject(bundle.getString("order"));
            printer.setAlignCenter();
            printer.setEmphasizedOn();
            printer.setFontSize(1);
            printer.print(order.getString("title"));
            printer.setEmphasizedOff();
            printer.printLineFeed();

            // optString gives an empty string for a missing key, so a missing or empty subtitle
            // skips this block. Only a non-empty value is read again with getString.
            if(!order.optString("subtitle").isEmpty()){
                printer.setFontSize(0);
                printer.print(order.getString("subtitle"));
                printer.printLineFeed();
            }
            printer.printLineFeed();
            printer.setFontSize(0);
            printer.setAlignCenter();
            printer.print("订单编号："+order.getString("orderno"));
            printer.printLineFeed();


            printer.setAlignCenter();
            // The stamp is the device's current time to the minute, not a time taken from the
            // order JSON.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            printer.print(format.format(new Date(System.currentTimeMillis())));
            printer.printLineFeed();
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignCenter();
            // Font size 0 applies to the header and rows; the trailing 0 is passed through
            // unchanged to printInOneLine.
            printer.printInOneLine("名称","数量/单价","小计",0);
            printer.printLineFeed();

            JSONArray details=new JSONArray(bundle.getString("details"));
            final int len=details.length();
            JSONObject detail;
            // Each row joins amount and price with an "x" and puts a yuan sign before totalprice.
            // For example, amount "2", price "15" and totalprice "30" give the columns "2x15" and
            // "￥30". All four fields come from getString, so each detail must carry them.
            for(int i=0;i<len;i++){

                detail=details.getJSONObject(i);
                printer.printInOneLine(detail.getString("title"),detail.getString("amount")+"x"+
                        detail.getString("price"),"￥"+detail.getString("totalprice"),0);
                printer.printLineFeed();
            }
            printer.printLine();
            printer.printLineFeed();

            printer.setAlignLeft();
            // The two-column form of printInOneLine puts the label and amount on one line. No line
            // feed is sent between the packing fee and the delivery fee lines.
            printer.printInOneLine("包装费：","￥"+order.getString("packfee"),0);
            printer.setAlignLeft();
            printer.printInOneLine("配送费：","￥"+order.getString("expressfee"),0);
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.printInOneLine("优惠：","￥"+order.getString("discountsum"),0);
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.printInOneLine("实付：","￥"+order.getString("payment"),0);
            printer.printLineFeed();

            // Bundle.getString with a default yields "" only when the key is absent or null. In
            // that case the whole name, phone and address block is left out. A present value must
            // parse as a JSON object with username, telphone and addr.
            if(!bundle.getString("delivery","").isEmpty()){
                JSONObject delivery=new JSONObject(bundle.getString("delivery"));
                printer.printLine();
                printer.setAlignLeft();
                printer.print(delivery.getString("username"));
                printer.printLineFeed();
                printer.setAlignLeft();
                printer.print(delivery.getString("telphone"));
                printer.printLineFeed();
                printer.setAlignLeft();
                printer.print(delivery.getString("addr"));
                printer.printLineFeed();
            }
            // A missing remark and an empty one both skip this block, and the text is printed as
            // given.
            if(!order.optString("remark","").isEmpty()){
                printer.printLine();
                printer.setAlignLeft();
                printer.print(order.optString("remark",""));
                printer.printLineFeed();
            }
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignCenter();
            printer.print("谢谢惠顾，欢迎再次光临！");
            printer.printLineFeed();
            // Three line feeds before the cut move the closing line clear of the cutter.
            printer.printLineFeed();
            printer.printLineFeed();
            printer.feedPaperCutPartial();
            bytes.add(printer.getDataAndClose());
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so callers must handle it. Unlike the other
            // two methods, this one never returns an empty list on failure.
            throw e;
        }
        return bytes;
    }

    /**
     * Prints a fixed sample receipt with the launcher icon on top, for checking layout and paper
     * width without real order data.
     */
    public List<byte[]> getTempData(int modle) {
        List<byte[]> bytes = new ArrayList<>();
        try {
            PrinterWriter printer;
            if (modle == 58) {
                printer = new PrinterWriter58mm(hight, width);
            } else {
                printer = new PrinterWriter80mm(hight, width);
            }
            printer.setAlignCenter();
            bytes.add(printer.getDataAndReset());
            // The icon image chunks go between the reset chunk and the final chunk, so they print
            // before the text.
            bytes.addAll(printer.getImageByte(context.getResources(), R.mipmap.ic_launcher));
            printer.setAlignLeft();
            printer.printLine();
            printer.printLineFeed();
            printer.printLineFeed();
            printer.setAlignCenter();
            printer.setEmphasizedOn();
            printer.setFontSize(1);
            printer.print("好吃点你就多吃点");
            printer.printLineFeed();
            printer.setEmphasizedOff();
            printer.printLineFeed();
            printer.printLineFeed();
            printer.setFontSize(0);
            printer.setAlignCenter();
            printer.print("订单编号：546545645465456454");
            printer.printLineFeed();
            printer.setAlignCenter();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            printer.print(format.format(new Date(System.currentTimeMillis())));
            printer.printLineFeed();
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.print("订单状态: 已接单");
            printer.printLineFeed();
            printer.print("用户昵称: 周末先生");
            printer.printLineFeed();
            printer.print("用餐人数: 10人");
            printer.printLineFeed();
            printer.print("用餐桌号:A3号桌");
            printer.printLineFeed();
            printer.print("预定时间：2017-10-1 17：00");
            printer.printLineFeed();
            printer.print("预留时间：30分钟");
            printer.printLineFeed();
            printer.print("联系方式：00000000000000");
            printer.printLineFeed();
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.print("备注：记得留位置");
            printer.printLineFeed();
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignCenter();
            printer.print("菜品信息");
            printer.printLineFeed();
            printer.setAlignCenter();
            printer.printInOneLine("菜名", "数量", "单价", 0);
            printer.printLineFeed();
            // The same sample row is printed three times to show how repeated item lines line up
            // in the columns.
            for (int i = 0; i < 3; i++) {
                printer.printInOneLine("干锅包菜", "X3", "￥30", 0);
                printer.printLineFeed();
            }
            printer.printLineFeed();
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.printInOneLine("菜品总额：", "￥100", 0);
            printer.setAlignLeft();
            printer.printInOneLine("优惠金额：", "￥0.00", 0);
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.printInOneLine("订金/退款：", "￥0.00", 0);
            printer.printLineFeed();
            printer.setAlignLeft();
            printer.printInOneLine("总计金额：", "￥90", 0);
            printer.printLineFeed();
            printer.printLine();
            printer.printLineFeed();
            printer.setAlignCenter();
            printer.print("谢谢惠顾，欢迎再次光临！");
            printer.printLineFeed();
            printer.printLineFeed();
            printer.printLineFeed();
            printer.feedPaperCutPartial();
            bytes.add(printer.getDataAndClose());
        } catch (Exception e) {
            // Any failure here, including a missing icon resource, is swallowed without logging
            // and gives an empty list.
            return new ArrayList<>();
        }
        return bytes;
    }


}
