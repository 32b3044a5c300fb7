/**
 * 菜单数据回调接口
 * TreeMenu在菜单项被选中、进入、返回或标记时通知监听者
 */
interface DataCallback
{
    /**
     * command says which event happened, and item is the menu entry it concerns.
     */
    void onData(String command, ItemHolder item);
}
