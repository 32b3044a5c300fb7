/**
 * 测试与试用入口: 先打开激活标志, 再交给KuGouPlayer
 * Only for tests and tries (see README); the program itself never sets Config.blinkFlag.
 */
public class ActivatedKuGouPlayer extends KuGouPlayer
{
    static
    {
        Config.blinkFlag = true;
    }
}
