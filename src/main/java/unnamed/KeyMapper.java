/*
 * Maps device key codes to game key numbers, giving codes -1 to -5 the same result as the digit
 * characters, e.g. -1 and 50 both return 2.
 */
package unnamed;

/// 处理按键值与数字的转换
public final class KeyMapper
{
	/// 根据键盘输入获取游戏的按键代码
	public static int mapKey(int key)
	{
        switch (key) 
        {
        case -1: case 50:
            return 2;
        case -2: case 56:
            return 8;
        case -3: case 52:
            return 4;
        case -4: case 54:
            return 6;
        case -5: case 53:
            return 5;
        case 49:
            return 1;
        case 51:
            return 3;
        case 55:
            return 7;
        case 57:
            return 9;
        case -7:
            return 11;
        case -6:
            return 10;
        case 42:
            return 12;
        }
        
        // Any code not listed above is returned unchanged.
        return key;
	}
}
