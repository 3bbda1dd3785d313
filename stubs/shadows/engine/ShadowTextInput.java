// Stand-in for the game engine's native library (not rebuilt here), as a Robolectric shadow.
// Robolectric runs every other native method of com.minelor as a no-op; the engine answers only
// this: it accepts every character typed into the text field.
package engine;

import com.minelor.engine.utils.input.TextInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextInput.class)
public class ShadowTextInput {

    @Implementation
    public boolean jniChangeCharacter(String str, int insertPos, int range) {
        return true;
    }
}
