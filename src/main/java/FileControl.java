import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * 文件控制类，用于处理文件系统操作
 * 包括文件的读取、写入、删除、创建目录等操作
 */
public final class FileControl
{
    /**
     * 存储文件路径的向量
     * 用于listFiles方法暂存文件列表
     */
    private Vector paths;

    /**
     * 构造函数
     */
    public FileControl()
    {
        paths = new Vector(0, 1);
    }

    /**
     * 列出指定目录下的所有文件
     * 
     * @param s 起始路径
     * @param as 文件扩展名过滤器
     * @param i 未使用，搜索深度固定为1
     * @return 符合条件的文件路径数组
     */
    public final String[] listFiles(String s, String as[], int i)
    {
        collectFiles(s, as, 1);
        String as1[] = new String[paths.size()];
        for(int j = 0; j < paths.size(); j++)
            as1[j] = (String)paths.elementAt(j);
        if(paths != null)
            paths.removeAllElements(); 
        return as1;
    }

    /**
     * 打开指定文件并返回输入流
     * 
     * @param s 文件路径
     * @param ai 用于返回文件大小的数组
     * @return 文件输入流
     */
    public static InputStream openFile(String s, int ai[])
    {
        FileConnection fileconnection = null;
        InputStream inputstream = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString(), Connector.READ);
            if(!fileconnection.exists())
            {
                logError((new StringBuffer()).append("文件").append(s).append("不存在!").toString());
                return inputstream;
            }
            if(!fileconnection.isDirectory())
            {
                InputStream inputstream1 = fileconnection.openInputStream();
                inputstream = inputstream1;
                if(ai != null)
                    ai[0] = (int)fileconnection.fileSize();
            } else
            {
                logError((new StringBuffer()).append("无法读取目录").append(s).toString());
            }
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception) { }
            return inputstream;
        }
        catch(Exception exception1)
        {
            logError(exception1.toString());
        }
        finally
        {
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception2) { }
        }
        return null;
    }

    /**
     * 写入文件
     * 
     * @param s 文件路径
     * @param abyte0 要写入的数据
     * @return 写入是否成功
     */
    public static boolean writeFile(String s, byte abyte0[])
    {
        FileConnection fileconnection = null;
        OutputStream outputstream = null;
        boolean flag = false;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString(), Connector.READ_WRITE);
            if(!fileconnection.exists())
                fileconnection.create();
            if(abyte0 != null && (outputstream = fileconnection.openOutputStream()) != null)
            {
                fileconnection.truncate(0L);
                outputstream.write(abyte0);
                outputstream.flush();
                outputstream.close();
            }
            fileconnection.close();
            flag = true;
        }
        catch(Exception exception)
        {
            logError(exception.toString());
            return false;
        }
        finally
        {
            try
            {
                if(outputstream != null)
                    outputstream.close();
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception2) { }
        }
        return flag;
    }

    /**
     * 删除指定文件
     * 
     * @param s 文件路径
     * @return 删除是否成功
     */
    public static boolean deleteFile(String s)
    {
        FileConnection fileconnection = null;
        boolean flag = false;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString(), Connector.READ_WRITE);
            if(!(flag = fileconnection.exists()))
                logError((new StringBuffer()).append("指定路径").append(s).append(" 不存在!").toString());
            else
                fileconnection.delete();
            fileconnection.close();
        }
        catch(Exception exception)
        {
            logError(exception.toString());
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            return false;
        }
        finally
        {
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception2) { }
        }
        return flag;
    }

    /**
     * 创建目录
     * 
     * @param s 目录路径
     * @return 创建是否成功
     */
    public static boolean makeDirectory(String s)
    {
        FileConnection fileconnection = null;
        boolean flag = false;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString());
            if(!fileconnection.exists())
                fileconnection.mkdir();
            fileconnection.close();
            flag = true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception2) { }
        }
        return flag;
    }

    /**
     * 检查文件是否存在
     * 
     * @param s 文件路径
     * @return 文件是否存在
     */
    public static boolean fileExists(String s)
    {
        boolean flag = false;
        FileConnection fileconnection = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString(), Connector.READ);
            if(fileconnection.exists())
                flag = true;
            else
                flag = false;
            fileconnection.close();
            return flag;
        }
        catch(Exception exception)
        {
            logError(exception.toString());
            return flag;
        }
        finally
        {
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception2) { }
        }
    }

    /**
     * 收集文件（递归方法）
     * 
     * @param s 起始路径
     * @param as 文件扩展名过滤器
     * @param i 搜索深度
     */
    private void collectFiles(String s, String as[], int i)
    {
        if(i == 0)
            return;
        FileConnection fileconnection = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString(), Connector.READ);
            if(fileconnection != null && !fileconnection.exists())
            {
                logError((new StringBuffer()).append("文件").append(s).append("不存在!").toString());
                fileconnection.close();
                return;
            }
            if(fileconnection != null && fileconnection.isDirectory())
            {		
                Enumeration enumeration = fileconnection.list();
                fileconnection.close();
                while(enumeration.hasMoreElements()) 
                {
                    String s1 = (String)enumeration.nextElement();
                    if(s1.indexOf('/') != -1 && i != 1)
                    {
                        collectFiles((new StringBuffer()).append(s).append(s1).toString(), as, i - 1);
                    } else
                    {
                        if(as == null)
                        {
                            paths.addElement((new StringBuffer()).append(s).append(s1).toString());
                        } else
                        {
                            for(int j = 0; j < as.length; j++)
                                if(s1.endsWith(as[j]))
                                {
                                    paths.addElement((new StringBuffer()).append(s).append(s1).toString());
                                    break;
                                }

                        }
                    }
                }
            }
            if(fileconnection != null)
                fileconnection.close();
            return;
        }
        catch(Exception exception)
        {
            logError(exception.toString());
        }
        finally
        {
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
        }
    }

    /**
     * 重命名文件
     * 
     * @param s 原文件路径
     * @param s1 新文件基名
     * @param s2 新文件扩展名
     * @return 重命名是否成功
     */
    public static boolean renameFile(String s, String s1, String s2)
    {
        FileConnection fileconnection = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).toString(), Connector.READ_WRITE);
            if(!fileconnection.exists())
            {
                fileconnection.close();
                return false;
            }
            fileconnection.rename((new StringBuffer()).append(s1).append(".").append(s2).toString());
            fileconnection.close();
            return true;
        }
        catch(Exception exception)
        {
            logError(exception.toString());
            try
            {
                if(fileconnection != null)
                    fileconnection.close();
            }
            catch(Exception exception2) { }
        }
        return false;
    }

    /**
     * 记录错误日志
     * 
     * @param s 错误信息
     */
    private static void logError(String s)
    {
        System.out.println((new StringBuffer()).append("@FileControl//").append(s).toString());
    }
}
