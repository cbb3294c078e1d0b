/*
 * Implements a four-function calculator app: clicks on a fixed button grid and keyboard digits or
 * Enter become Actions, which update a small state machine of display text, accumulator and
 * pending operator that the render method then draws. Operators chain left to right, so choosing a
 * second operator after typing a number first applies the pending one: 2 + 3 × shows "5 ×".
 * Results pass through format for display and are parsed back by value, so the displayed text is
 * always the next operand. Division by zero or a non-finite result sets the error state until a
 * digit, decimal point or AC is pressed.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneCalculatorScreen extends AbstractZPhoneScreen {
    private enum Operator { NONE(""), ADD("+"), SUB("−"), MUL("×"), DIV("÷"); final String symbol; Operator(String s){symbol=s;} }

    /**
     * digit holds the value typed for D0–D9 and -1 for the rest; the operator flag is read only to
     * pick the orange button colour, which EQUALS shares.
     */
    private enum Action {
        D0(0,false), D1(1,false), D2(2,false), D3(3,false), D4(4,false),
        D5(5,false), D6(6,false), D7(7,false), D8(8,false), D9(9,false),
        DECIMAL(-1,false), CLEAR(-1,false), SIGN(-1,false), PERCENT(-1,false),
        ADD(-1,true), SUB(-1,true), MUL(-1,true), DIV(-1,true), EQUALS(-1,true);
        final int digit; final boolean operator;
        Action(int digit, boolean operator){this.digit=digit;this.operator=operator;}
    }

    /**
     * The same design-space rectangle is used for hit-testing in the click handler and, through
     * x()/y(), for drawing.
     */
    private record Button(String label,int left,int top,int right,int bottom,Action action){}

    /**
     * Five rows of four columns spaced 65 apart horizontally and 61 vertically; "0" spans two
     * columns (26–145), giving 19 buttons.
     */
    private static final List<Button> BUTTONS = List.of(
            new Button("AC",26,235,80,283,Action.CLEAR), new Button("+/−",91,235,145,283,Action.SIGN),
            new Button("%",156,235,210,283,Action.PERCENT),new Button("÷",221,235,275,283,Action.DIV),
            new Button("7",26,296,80,344,Action.D7),new Button("8",91,296,145,344,Action.D8),
            new Button("9",156,296,210,344,Action.D9),new Button("×",221,296,275,344,Action.MUL),
            new Button("4",26,357,80,405,Action.D4),new Button("5",91,357,145,405,Action.D5),
            new Button("6",156,357,210,405,Action.D6),new Button("−",221,357,275,405,Action.SUB),
            new Button("1",26,418,80,466,Action.D1),new Button("2",91,418,145,466,Action.D2),
            new Button("3",156,418,210,466,Action.D3),new Button("+",221,418,275,466,Action.ADD),
            new Button("0",26,479,145,527,Action.D0),new Button(",",156,479,210,527,Action.DECIMAL),
            new Button("=",221,479,275,527,Action.EQUALS));

    /**
     * newNumber means the next digit replaces the display instead of appending; percentOperand
     * marks a % result taken while an operator is pending, so choose still applies it even though
     * newNumber is set.
     */
    private String display="0"; private String expression=""; private double accumulator; private Operator pending=Operator.NONE; private boolean newNumber=true; private boolean error; private boolean percentOperand;

    public ZPhoneCalculatorScreen(){super(Component.m_237115_("screen.newphone.app.calculator"));}

    /**
     * Draws the backdrop, title, display card with the expression line above the current value
     * (red while in error), then every button with hover shading.
     */
    @Override
    public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partialTick){
        m_280273_(g);
        g.m_280509_(x(3),y(8),x(297),y(606),0xFF080B10);
        drawStatusBar(g);
        drawText(g,PhoneSettingsStore.text("Hesap Makinesi","Calculator"),22,58,20,0xFFFFFFFF,false);
        drawRoundedRect(g,x(20),y(100),x(280),y(215),size(17),0xFF111720);
        drawText(g,expression.isBlank()?" ":fit(expression,30),31,119,8,0xFF778493,false);
        drawText(g,display,267,155,30,error?0xFFFF6868:0xFFFFFFFF,true);
        for(Button b:BUTTONS) drawButton(g,b,mouseX,mouseY);
        drawHomeIndicator(g); drawFrame(g);
    }

    /**
     * Clear, sign and percent are light gray with dark text, operators and equals orange, digits
     * and the decimal point dark; each group lightens on hover.
     */
    private void drawButton(GuiGraphics g,Button b,int mx,int my){
        boolean hover=inside(mx,my,b.left,b.top,b.right,b.bottom);
        boolean gray=b.action==Action.CLEAR||b.action==Action.SIGN||b.action==Action.PERCENT;
        int color=gray?(hover?0xFFB9BEC5:0xFF9FA4AA):(b.action.operator?(hover?0xFFFFA73B:0xFFFF9500):(hover?0xFF39414C:0xFF262B31));
        drawRoundedRect(g,x(b.left),y(b.top),x(b.right),y(b.bottom),size(24),color);
        drawText(g,b.label,(b.left+b.right)/2f,b.top+14,15,gray?0xFF111317:0xFFFFFFFF,true);
    }

    /**
     * Only the left button is handled; the first button containing the point runs its action and
     * consumes the click.
     */
    @Override public boolean m_6375_(double mx,double my,int btn){if(btn==0)for(Button b:BUTTONS)if(inside(mx,my,b.left,b.top,b.right,b.bottom)){perform(b.action);return true;}return super.m_6375_(mx,my,btn);}
    /**
     * Top-row and keypad digits type, Enter or keypad Enter evaluates, Escape navigates back; any
     * other key goes to the parent handler.
     */
    @Override public boolean m_7933_(int key,int scan,int mods){if(key>=GLFW.GLFW_KEY_0&&key<=GLFW.GLFW_KEY_9){digit(key-GLFW.GLFW_KEY_0);return true;}if(key>=GLFW.GLFW_KEY_KP_0&&key<=GLFW.GLFW_KEY_KP_9){digit(key-GLFW.GLFW_KEY_KP_0);return true;}if(key==GLFW.GLFW_KEY_ENTER||key==GLFW.GLFW_KEY_KP_ENTER){equalsResult();return true;}if(key==GLFW.GLFW_KEY_ESCAPE){PhoneNavigationState.backOrHome(f_96541_);return true;}return super.m_7933_(key,scan,mods);}

    private void perform(Action a){
        // SIGN toggles a leading minus but leaves "0" alone; PERCENT divides the shown value by
        // 100, e.g. 50 becomes 0.5.
        switch(a){case D0,D1,D2,D3,D4,D5,D6,D7,D8,D9->digit(a.digit);case DECIMAL->decimal();case CLEAR->clear();case SIGN->{if(!error&&!"0".equals(display))display=display.startsWith("-")?display.substring(1):"-"+display;}case PERCENT->{if(!error){display=format(value()/100);newNumber=true;percentOperand=pending!=Operator.NONE;}}case ADD->choose(Operator.ADD);case SUB->choose(Operator.SUB);case MUL->choose(Operator.MUL);case DIV->choose(Operator.DIV);case EQUALS->equalsResult();} }
    /**
     * The length check counts every character except the minus, including the decimal point, so at
     * most 12 characters are typed; a lone "0" is replaced rather than prefixed.
     */
    private void digit(int n){if(error||newNumber){display=Integer.toString(n);newNumber=false;error=false;}else if(display.replace("-","").length()<12)display="0".equals(display)?Integer.toString(n):display+n;}
    /**
     * Starting a new number with the decimal key gives "0."; a second point in the same number is
     * ignored.
     */
    private void decimal(){if(error||newNumber){display="0.";newNumber=false;error=false;}else if(!display.contains("."))display=display+".";}
    /**
     * With no new operand typed, pressing another operator only swaps the pending one: "5 +" then
     * × becomes "5 ×" because the accumulator is reloaded from the display.
     */
    private void choose(Operator op){if(error)return;if(pending!=Operator.NONE&&(!newNumber||percentOperand)){apply();if(error)return;}else accumulator=value();percentOperand=false;pending=op;expression=format(accumulator)+" "+op.symbol;newNumber=true;}
    /**
     * Needs a pending operator, so a repeated = does nothing; "5 + =" uses the displayed 5 as the
     * operand and gives 10.
     */
    private void equalsResult(){if(error||pending==Operator.NONE)return;apply();expression="";pending=Operator.NONE;newNumber=true;}
    /**
     * The result is stored only if finite, so the accumulator never holds NaN or infinity, which
     * format could not turn into a BigDecimal.
     */
    private void apply(){double v=value();double r=switch(pending){case ADD->accumulator+v;case SUB->accumulator-v;case MUL->accumulator*v;case DIV->v==0?Double.NaN:accumulator/v;default->v;};if(!Double.isFinite(r)){display="Error";error=true;pending=Operator.NONE;expression="";return;}accumulator=r;display=format(r);}
    /**
     * Text that does not parse, such as "Error", counts as 0.
     */
    private double value(){try{return Double.parseDouble(display);}catch(NumberFormatException e){return 0;}}
    private void clear(){display="0";expression="";accumulator=0;pending=Operator.NONE;newNumber=true;error=false;}
    // Rounds to 8 decimals; falls back to 6 significant digits when the plain form gets too long
    private static String format(double n){BigDecimal b=BigDecimal.valueOf(n).setScale(8,RoundingMode.HALF_UP).stripTrailingZeros();String s=b.toPlainString();return s.length()>14?String.format(Locale.ROOT,"%.6g",n):s;}
    /**
     * Keeps the last n characters, so a long expression shows its most recent part.
     */
    private static String fit(String s,int n){return s.length()<=n?s:s.substring(s.length()-n);}
}
