/**
 * 对话框按键监听接口
 * ActionQueue把队首对话框收到的按键交给监听者处理
 */
interface DialogListener
{
    /**
     * Dialogs can be told apart by toString, which returns the message text.
     */
    void onDialogKey(Dialog dialog, int key);
}
