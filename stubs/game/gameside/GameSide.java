// Stand-in for the game's C++ side (Cocos2d-x engine and game), which is not rebuilt here:
// it records each call that reaches the game through a native jniOn... method, name and arguments.
package gameside;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameSide {
    public static final List<Object[]> CALLS = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        CALLS.add(call);
    }

    // the arguments of the last call of that name, or null
    public static synchronized Object[] last(String name) {
        for (int i = CALLS.size() - 1; i >= 0; i--) {
            if (CALLS.get(i)[0].equals(name))
                return Arrays.copyOfRange(CALLS.get(i), 1, CALLS.get(i).length);
        }
        return null;
    }
}
