/*
 * Drives the native text field behind TextInput the way the engine does. A TextInput is built from
 * a name, a type, a keyboard type, its text and a rectangle in a 640 by 1136 design space; the
 * test then shows it, edits it and hides it, checking Engine.calls after frames.
 * TextInput.mEditText is the one view the inputs share: a later TextInput reuses it, except in
 * compatible mode, which builds a fixed strip. The soft keyboard is simulated by laying the game
 * layout out shorter, and the Back key by a pre-IME key event.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyEditText;
import com.minelor.engine.utils.view.MyRelativeLayout;

import org.junit.Test;

import java.util.List;

public class TextInputTest extends GameTest {

    /**
     * Compatible mode is paired with the NumberPad keyboard type, which the last test checks as a
     * number input; otherwise the chat keyboard is used. The numbers 100, 200, 320 and 60 are x,
     * y, width and height in design units.
     */
    private TextInput create(String content, boolean compatibleMode) throws InterruptedException {
        return new TextInput("chat", "TextField", compatibleMode ? "NumberPad" : "UIKeyboardTypeChat", content,
                100, 200, 320, 60, true, 255, 28, 0, compatibleMode, false, false);
    }

    private void show(TextInput input) {
        // The 50 ms of idle time lets the field become visible before the next check.
        input.show();
        idleFor(50);
    }

    @Test
    public void nativeTextField() throws Exception {
        startGame();
        // Scale factors from design units to pixels: on a 1280 px wide screen w is 2, so x 100
        // lands at 200 px.
        float w = DeviceInfo.getScreenWidth() / 640f;
        float h = DeviceInfo.getScreenHeight() / 1136f;
        TextInput input = create("hi", false);
        MyEditText field = TextInput.mEditText;
        assertEquals((int) (100 * w), (int) field.getX());
        assertEquals((int) (320 * w), field.getMeasureWidth());
        // The chat keyboard type gives the Send action.
        assertEquals(EditorInfo.IME_ACTION_SEND, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        show(input);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.append("!");
        frame();
        assertEquals("hi!", input.getText());
        // The change event carries the inserted text, its start index 2 and its length 1, between
        // beginEditing and didChange.
        assertEquals(List.of("beginEditing", "changeCharacter ! 2 1", "didChange"), Engine.calls);
        // A character the engine refuses is taken back; the next one is judged on its own.
        Engine.refuseCharacters = true;
        // The refused ? is still reported as changeCharacter ? 3 1, but gets no didChange and is
        // removed again, so x is then inserted at index 3.
        field.append("?");
        frame();
        idle();
        Engine.refuseCharacters = false;
        field.append("x");
        frame();
        assertEquals("hi!x", input.getText());
        assertEquals(List.of("beginEditing", "changeCharacter ! 2 1", "didChange", "changeCharacter ? 3 1",
                "changeCharacter x 3 1", "didChange"), Engine.calls);

        input.setPos(10, 20);
        assertEquals((int) (20 * h), (int) field.getY());
        input.setSize(200, 100);
        // The resize is measured only after idle time.
        idle();
        assertEquals((int) (100 * h), field.getMeasureHeight());
        input.setText("new");
        input.addText("er");
        // setText replaces and addText appends, so "new" plus "er" gives "newer"; the cursor then
        // sits at index 2.
        input.setCursorPosition(2);
        idle();
        assertEquals("newer", input.getText());
        assertEquals(2, input.getCursorPosition());
        assertEquals(1, input.getTextLines());
        assertEquals(field.getLineHeight(), input.getTextLineHeight());

        input.hide();
        frame();
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertTrue(Engine.called("endEditing") && Engine.called("keyboardHidden"));
        input.release();
        // After release, purge clears TextInput.mEditText and removes the view from the game
        // layout.
        TextInput.purge();
        assertNull(TextInput.mEditText);
        assertEquals(-1, game.getGameLayout().indexOfChild(field));
    }

    @Test
    public void keyboardResizeAndImeBackKey() throws Exception {
        startGame();
        create("", false);
        // A second field reuses the view: the keyboard now concerns it.
        TextInput input = new TextInput("name", "TextField", "", "", 100, 200, 320, 60, true, 255, 28, 0, false, false, false);
        show(input);
        Engine.calls.clear();
        MyRelativeLayout layout = game.getGameLayout();
        // sHeight is the full layout height; laying the layout out 200 px shorter stands for the
        // keyboard opening.
        int height = layout.sHeight;
        // The soft keyboard takes 200 px, then closes.
        layout.layout(0, 0, layout.getWidth(), height - 200);
        frame();
        // The keyboard height goes to the engine in design units: on a 2272 px tall screen the
        // scale is 2, so 200 px is reported as 100.
        assertEquals(List.of("keyboardShown name " + (int) (200 / (DeviceInfo.getScreenHeight() / 1136f))), Engine.calls);
        layout.layout(0, 0, layout.getWidth(), height);
        frame();
        // Two frames after the layout returns to full height, the closed keyboard has ended
        // editing.
        frame();
        assertTrue(Engine.called("endEditing"));

        show(input);
        Engine.calls.clear();
        // Back, seen before the IME gets it, ends editing, reports the keyboard hidden and hides
        // the field.
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
        frame();
        assertEquals(List.of("endEditing", "keyboardHidden"), Engine.calls);
        assertEquals(View.INVISIBLE, TextInput.mEditText.getVisibility());
    }

    @Test
    public void lengthLimitRevertsAndCompatibleModeRebuildsTheField() throws Exception {
        startGame();
        TextInput input = create("ab", false);
        input.setMaxLength(3);
        show(input);
        // ab plus cd would be 4 characters against a limit of 3, so the text goes back to ab at
        // once.
        TextInput.mEditText.append("cd");
        assertEquals("ab", TextInput.mEditText.getText().toString());
        // The engine was sent the edit, so it resyncs with the text taken back.
        frame();
        assertEquals(List.of("beginEditing", "changeCharacter cd 2 2", "didChange"), Engine.calls);
        MyEditText moving = TextInput.mEditText;

        // Compatible mode: a fixed full-width strip at the top that never moves.
        input = create("", true);
        // The moving field is still up: the strip comes a second later.
        idleFor(1000);
        MyEditText strip = TextInput.mEditText;
        // Compatible mode builds a new view rather than reusing the moving one.
        assertTrue(strip != moving);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) strip.getLayoutParams();
        assertEquals(DeviceInfo.getScreenWidth(), params.width);
        // The height is a fixed fraction of the screen height: on a 1136 px screen, (int) 54.09
        // gives 54.
        assertEquals((int) (0.04761905f * DeviceInfo.getScreenHeight()), params.height);
        assertEquals(InputType.TYPE_CLASS_NUMBER, strip.getInputType());
        assertEquals(View.VISIBLE, strip.getVisibility());
        input.setPos(300, 300);
        // setPos(300, 300) leaves the strip at y 0.
        assertEquals(0, (int) strip.getY());
    }
}
