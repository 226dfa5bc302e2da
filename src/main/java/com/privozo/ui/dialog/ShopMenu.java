package com.privozo.ui.dialog;

import com.privozo.game.GameController;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 关卡网格菜单组件
 * <p>
 * 绘制一个背景框和 4 行 10 列的方框，点击方框选择对应的关卡。
 */
public final class ShopMenu extends Widget {

    public ShopMenu() {
    }


    /**
     * 初始化此组件，计算其位置和尺寸。
     * <p>
     * 组件位于左上角，没有做居中。
     */
    @Override
    public final void init() {
        // Fixed at 680x400 at the origin, whatever the screen size.
        this.posX = 0;
        this.posY = 0;
        this.width = 680;
        this.height = 400;
    }

    /**
     * 绘制组件。
     * <p>
     * 绘制背景框，并在网格中绘制方框。
     *
     * @param g 要在其上绘制组件的画笔
     */
    @Override
    public final void paint(Painter g) {
        // 绘制主体框
        DrawUtil.fillRoundRectColor(g, 50, 50, 700, 380, 0x555555);
        // 绘制内部的网格状方框
        for(int y=0; y < 4; y++) {
            for(int x=1; x < 11; x++) {
                // Columns start at 1, so boxes sit at x = 70..700 and y = 70..280 in steps of 70.
                // The hit test in onTap uses the same formula.
                DrawUtil.fillRoundRectColor(g, x*70, y*70+70, 50, 50, 0xF000);
            }
        }
    }

    /**
     * 处理指针按下，点击方框时选择关卡。
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     * @return 父类的处理结果
     */
    @Override
    public final boolean onTap(int x, int y) {
        // 遍历网格中的所有方块，查找与触摸点重合的方块
        for(int iRow=0; iRow < 4; iRow++) {
            for(int iCol=1; iCol < 11; iCol++) {
                // The level number is row*10+column, so row 2, column 3 gives 23, and the range is
                // 1..40. Command 101 is sent before values[0] is written, so the listener sees the
                // previous number.
                if (DataUtil.isNear(x, y, iCol*70, iRow*70+70, 50, 50)) {
                    // 打印被点击的关卡号
                    System.out.println("第"+(iRow*10+iCol)+"关");
                    // 触发命令 101
                    this.panel.dealHandler.dispatch(101, this);
                    // 将被点击的关卡号存入游戏存储
                    GameController.store.ints[0] = iRow*10+iCol;
                }
            }
        }
        // 调用父类的方法
        return super.onTap(x, y);
    }

}
