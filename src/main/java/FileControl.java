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
        // Starts empty and grows one slot at a time; every listFiles call on this instance shares
        // it, so overlapping calls would mix their results.
        paths = new Vector(0, 1);
    }

    /**
     * 列出指定目录下的所有文件
     * 
     * @param path 起始路径
     * @param extensions 文件扩展名过滤器
     * @param depth 未使用，搜索深度固定为1
     * @return 符合条件的文件路径数组
     */
    public final String[] listFiles(String path, String extensions[], int depth)
    {
        // The depth argument is ignored; with 1, collectFiles lists only the folder's own entries
        // and never descends into subfolders.
        collectFiles(path, extensions, 1);
        String files[] = new String[paths.size()];
        for(int j = 0; j < paths.size(); j++)
            files[j] = (String)paths.elementAt(j);
        // Clearing after the copy leaves the vector empty for the next listing on this instance.
        if(paths != null)
            paths.removeAllElements(); 
        return files;
    }

    /**
     * 打开指定文件并返回输入流
     * 
     * @param path 文件路径
     * @param size 用于返回文件大小的数组
     * @return 文件输入流
     */
    public static InputStream openFile(String path, int size[])
    {
        FileConnection fileconnection = null;
        InputStream inputstream = null;
        try
        {
            // Read-only open; a missing path or a directory is logged and yields null, and size is
            // left untouched in those cases.
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString(), Connector.READ);
            if(!fileconnection.exists())
            {
                logError((new StringBuffer()).append("文件").append(path).append("不存在!").toString());
                return inputstream;
            }
            if(!fileconnection.isDirectory())
            {
                inputstream = fileconnection.openInputStream();
                // size[0] gets the length only when a stream was opened, and size may be null when
                // the caller doesn't need it.
                if(size != null)
                    size[0] = (int)fileconnection.fileSize();
            } else
            {
                logError((new StringBuffer()).append("无法读取目录").append(path).toString());
            }
            // The connection is closed before the stream is returned; the caller owns the stream
            // and must close it.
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
     * @param path 文件路径
     * @param data 要写入的数据
     * @return 写入是否成功
     */
    public static boolean writeFile(String path, byte data[])
    {
        FileConnection fileconnection = null;
        OutputStream outputstream = null;
        boolean written = false;
        try
        {
            // Opened read-write and created when absent, so writing to a new name in an existing
            // folder works.
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString(), Connector.READ_WRITE);
            if(!fileconnection.exists())
                fileconnection.create();
            // With null data the file is still created or kept as is, and true is returned.
            if(data != null && (outputstream = fileconnection.openOutputStream()) != null)
            {
                // Truncating first drops old bytes past the new length: writing 10 bytes over a
                // 100-byte file leaves exactly 10.
                fileconnection.truncate(0L);
                outputstream.write(data);
                outputstream.flush();
                outputstream.close();
            }
            fileconnection.close();
            written = true;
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
        return written;
    }

    /**
     * 删除指定文件
     * 
     * @param path 文件路径
     * @return 删除是否成功
     */
    public static boolean deleteFile(String path)
    {
        FileConnection fileconnection = null;
        boolean deleted = false;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString(), Connector.READ_WRITE);
            // deleted takes the result of exists(), so a missing file is logged and returns false
            // without any delete call.
            if(!(deleted = fileconnection.exists()))
                logError((new StringBuffer()).append("指定路径").append(path).append(" 不存在!").toString());
            else
                fileconnection.delete();
            fileconnection.close();
        }
        catch(Exception exception)
        {
            logError(exception.toString());
            // Any failure, including one thrown by delete(), returns false.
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
        return deleted;
    }

    /**
     * 创建目录
     * 
     * @param path 目录路径
     * @return 创建是否成功
     */
    public static boolean makeDirectory(String path)
    {
        FileConnection fileconnection = null;
        boolean created = false;
        try
        {
            // Opened in Connector's default read-write mode; an entry already at the path counts
            // as success without calling mkdir, and any exception returns false.
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString());
            if(!fileconnection.exists())
                fileconnection.mkdir();
            fileconnection.close();
            created = true;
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
        return created;
    }

    /**
     * 检查文件是否存在
     * 
     * @param path 文件路径
     * @return 文件是否存在
     */
    public static boolean fileExists(String path)
    {
        boolean exists = false;
        FileConnection fileconnection = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString(), Connector.READ);
            // A failure while opening or checking also yields false, so false means either absent
            // or unreachable.
            if(fileconnection.exists())
                exists = true;
            else
                exists = false;
            fileconnection.close();
            return exists;
        }
        catch(Exception exception)
        {
            logError(exception.toString());
            return exists;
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
     * @param path 起始路径
     * @param extensions 文件扩展名过滤器
     * @param depth 搜索深度
     */
    private void collectFiles(String path, String extensions[], int depth)
    {
        // depth counts the levels still to visit: 0 stops at once, and subfolders are entered only
        // while depth is above 1.
        if(depth == 0)
            return;
        FileConnection fileconnection = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString(), Connector.READ);
            // A missing start path is logged and adds nothing.
            if(fileconnection != null && !fileconnection.exists())
            {
                logError((new StringBuffer()).append("文件").append(path).append("不存在!").toString());
                fileconnection.close();
                return;
            }
            if(fileconnection != null && fileconnection.isDirectory())
            {		
                // The entry names are taken before the connection closes; a name containing '/' is
                // a subfolder.
                Enumeration enumeration = fileconnection.list();
                fileconnection.close();
                while(enumeration.hasMoreElements()) 
                {
                    String name = (String)enumeration.nextElement();
                    // At depth 1 a subfolder name goes to the filter below like a file, so it is
                    // added when extensions is null or when it ends with one of them.
                    if(name.indexOf('/') != -1 && depth != 1)
                    {
                        // path is joined to the entry name directly, so it must end with '/';
                        // subfolder names already end with '/', so the next level joins cleanly.
                        collectFiles((new StringBuffer()).append(path).append(name).toString(), extensions, depth - 1);
                    } else
                    {
                        if(extensions == null)
                        {
                            paths.addElement((new StringBuffer()).append(path).append(name).toString());
                        } else
                        {
                            // The first matching suffix adds the entry and stops, so a name
                            // matching two extensions is listed once; endsWith is case-sensitive,
                            // and "E:/music/" with "a.mp3" and {".mp3"} gives "E:/music/a.mp3"
                            // while "a.MP3" is skipped.
                            for(int j = 0; j < extensions.length; j++)
                                if(name.endsWith(extensions[j]))
                                {
                                    paths.addElement((new StringBuffer()).append(path).append(name).toString());
                                    break;
                                }

                        }
                    }
                }
            }
            // A start path that exists but is a file adds nothing.
            if(fileconnection != null)
                fileconnection.close();
            return;
        }
        catch(Exception exception)
        {
            // Exceptions are logged, and whatever was appended before them stays in paths for
            // listFiles to return.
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
     * @param path 原文件路径
     * @param newName 新文件基名
     * @param extension 新文件扩展名
     * @return 重命名是否成功
     */
    public static boolean renameFile(String path, String newName, String extension)
    {
        FileConnection fileconnection = null;
        try
        {
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(path).toString(), Connector.READ_WRITE);
            // A missing source returns false without renaming.
            if(!fileconnection.exists())
            {
                fileconnection.close();
                return false;
            }
            // rename takes a bare name in the same folder, built as newName + "." + extension:
            // ("E:/music/a.mp3", "b", "mp3") gives E:/music/b.mp3.
            fileconnection.rename((new StringBuffer()).append(newName).append(".").append(extension).toString());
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
     * @param message 错误信息
     */
    private static void logError(String message)
    {
        // Every message goes to standard output with an "@FileControl//" prefix.
        System.out.println((new StringBuffer()).append("@FileControl//").append(message).toString());
    }
}
