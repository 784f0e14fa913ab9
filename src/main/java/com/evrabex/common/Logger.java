/*
 * Provides named loggers that write timestamped lines to the console and to one file per day and
 * logger. The static block reads ./conf/log.properties once at class load and sets the level,
 * outputs, directory and charset shared by every logger. getLogger caches one instance per name,
 * and each level method filters against the shared level before calling log. log calls checkDate
 * first, which reopens the file whenever the date-based path changes, so the first message of a
 * new day starts a new file.
 */
package com.evrabex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 日志类
 */
public class Logger {

    public static final String PROPERTIES_FILE = "./conf/log.properties";
    /**
     * Used for the file writer only when log.System is LINUX; otherwise the platform default
     * charset stays.
     */
    public static final String LINUX_CHARSET = "GBK";// linux 环境下使用的字符集

    /**
     * 对象列表,根据名字保存对象
     */
    private static Map<String, Logger> logs = new HashMap<String, Logger>();
    /**
     * 日志等级
     */
    private static Level level = Level.INFO;
    /**
     * 是否输出到命令行
     */
    private static boolean isOut2Console = true;
    /**
     * 是否输出到文件
     */
    private static boolean isOut2File = true;
    /**
     * 日志目录
     */
    private static String dir = "./log";
    /**
     * 字符集
     */
    private static Charset charset = Charset.defaultCharset();
    /**
     * LINUX
     */
    private static boolean isLinux = false;

    static {
        // Runs once when the class loads; if the file is missing or unreadable, the defaults
        // declared above stay in effect.
        init();
    }

    private static void init() {
        Properties properties = new Properties();
        try {
            FileInputStream is = new FileInputStream(PROPERTIES_FILE);
            properties.load(is);

            String v = properties.getProperty("log.Level");
            if (v != null) {
                // The value is upper-cased so "warn" matches WARN; an unrecognised value such as
                // "trace" falls back to INFO.
                v = v.toUpperCase();
                if ("DEBUG".equals(v))
                    level = Level.DEBUG;
                else if ("INFO".equals(v))
                    level = Level.INFO;
                else if ("WARN".equals(v))
                    level = Level.WARN;
                else if ("ERR".equals(v))
                    level = Level.ERR;
                else
                    level = Level.INFO;
            }

            v = properties.getProperty("log.Console");
            if (v != null) {
                // Only the text "false", in any case, disables console output; any other value
                // leaves it on.
                if ("FALSE".equalsIgnoreCase(v)) {
                    isOut2Console = false;
                }
            }

            v = properties.getProperty("log.File");
            if (v != null) {
                if ("FALSE".equalsIgnoreCase(v)) {
                    isOut2File = false;
                }
            }

            v = properties.getProperty("log.Directory");
            if (v != null) {
                dir = v;
            }

            v = properties.getProperty("log.System");
            if (v != null) {
                // LINUX changes both the file charset and the console path, which then goes
                // through LinuxSys in outInfo.
                if ("LINUX".equalsIgnoreCase(v)) {
                	charset = Charset.forName(LINUX_CHARSET);
                    isLinux = true;
                }
            }

            is.close();
        } catch (FileNotFoundException e) {
            System.err.println("Cant't find log.properties file in ./conf directory.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Logger getLogger(@SuppressWarnings("rawtypes") Class clas) {
        return getLogger(clas.getName());
    }

    /**
     * Synchronized so two threads asking for the same name get one shared instance; the name also
     * becomes part of that logger's file name.
     */
    public static synchronized Logger getLogger(String name) {
        Logger log;
        if (logs.containsKey(name)) {
            log = logs.get(name);
        } else {
            log = new Logger(name);
            logs.put(name, log);
        }

        return log;
    }

    /**
     * 等级常量
     */
    public enum Level {
        /**
         * Declaration order is the severity order, since compareTo uses ordinals: a message is
         * written when the configured level is at or below the message's level, e.g. WARN lets
         * warn and error through but not info or debug.
         */
        DEBUG,// 调试等级,最低
        INFO, // 提示等级
        WARN,// 警告等级
        ERR// 错误等级,最高等级
    }

    /**
     * 错误消息
     *
     * @param obj 消息
     */
    public void error(Object obj) {
        error(obj, null);
    }

    /**
     * 异常错误
     *
     * @param t 需要抛出的异常错误
     */
    public void error(Throwable t) {
        error("", t);
    }

    /**
     * 错误消息
     *
     * @param obj 消息
     * @param t   需要抛出的异常错误
     */
    public void error(Object obj, Throwable t) {
        // ERR is the highest constant, so this test passes at every configured level and errors
        // are always logged.
        if (level.compareTo(Level.ERR) <= 0) {
            log("ERROR", obj, t);
        }
    }

    /**
     * 异常错误
     *
     * @param t   需要抛出的异常错误
     * @param obj 消息
     */
    public void error(Throwable t, Object obj) {
        if (level.compareTo(Level.ERR) <= 0) {
            log("ERROR", obj, t);
        }
    }

    /**
     * 提示消息
     *
     * @param obj
     */
    public void info(Object obj) {
        if (level.compareTo(Level.INFO) <= 0) {
            log("INFO", obj, null);
        }
    }

    /**
     * 警告消息
     *
     * @param obj
     */
    public void warn(Object obj) {
        if (level.compareTo(Level.WARN) <= 0) {
            log("WARNING", obj, null);
        }
    }

    /**
     * 调试信息
     *
     * @param obj
     */
    public void debug(Object obj) {
        if (level.compareTo(Level.DEBUG) <= 0) {
            log("DEBUG", obj, null);
        }
    }

    /**
     * 真正实现的方法
     *
     * @param l   打印级别
     * @param obj 打印对象
     * @param t   异常
     */
    private synchronized void log(String l, Object obj, Throwable t) {
        // The level can never exceed ERR, so the second clause never holds; only a null message is
        // skipped, and an empty string from error(Throwable) is still written with its stack
        // trace.
        if (obj == null || (obj.equals("") && level.compareTo(Level.ERR) > 0)) {
            return;
        }
        // Runs before anything is written, even when file output is disabled, so a file is opened
        // or rotated on every logger's first message.
        checkDate();
        StringBuffer s = new StringBuffer(DateUtil.getCurDateTime("yyyy-MM-dd HH:mm:ss.SSS"));
        s.append(" [").append(l).append("]: ").append(obj);
        if (isOut2Console) {
            outInfo(s.toString());
            if (t != null) {
                // The console stack trace goes to System.err, not through outInfo.
                t.printStackTrace();
            }
        }
        if (isOut2File) {
            // logPrint was built with autoflush on, so println pushes each line to the file at
            // once.
            logPrint.println(s);
            if (t != null) {
                t.printStackTrace(logPrint);
            }
        }
    }

    /**
     * 打印文件对象
     */
    private PrintWriter logPrint;
    /**
     * 对象名
     */
    private String logName;
    /**
     * 日志文件
     */
    private String logFile;

    /**
     * 构造方法
     */
    private Logger() {
        this("");
    }

    /**
     * 构造方法
     *
     * @param logName
     */
    private Logger(String logName) {
        super();
        this.logName = logName;
    }

    /**
     * 释放对象
     */
    private void freeMe() {
        // For the stderr fallback writer, close only flushes System.err and leaves it open.
        logPrint.close();
        logPrint = null;
    }

    /**
     * 返回log文件
     *
     * @return String
     */
    protected String getLogFile() {
        // Example: dir "./log" and logger "com.a.Foo" give ./log/ followed by the date in
        // yyyy-MM-dd form and then com.a.Foo.log, with no separator between date and name.
        StringBuffer buf = new StringBuffer(dir);
        buf.append("/");
        buf.append(DateUtil.getCurDateTime("yyyy-MM-dd"));
        buf.append(logName);
        buf.append(".log");
        return buf.toString();
    }

    /**
     * 生成新的日志文件
     */
    private void newLog() {
        logFile = getLogFile();
        try {
            if (logPrint != null) {
                freeMe();
            }
            // Opened in append mode, so reopening the same day's file keeps the lines already
            // written.
            logPrint = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(logFile, true), charset), true);
        } catch (IOException e) {
            // Creates only the last directory level before a single retry; if that retry fails
            // too, output falls back to System.err.
            new File(dir).mkdir();
            try {
                logPrint = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(logFile, true), charset), true);
            } catch (IOException ex) {
                System.err.println("Can't open log file ：" + logFile);
                // Autoflush, and closing at the next rotation flushes but leaves stderr open.
                logPrint = new PrintWriter(new FilterOutputStream(System.err) {
                    public void close() {
                        System.err.flush();
                    }
                }, true);
            }
        }
    }

    /**
     * 检查日志文件
     */
    private void checkDate() {
        // logFile is null before the first message; afterwards the path differs only when the date
        // has changed.
        if (logFile == null || logFile.trim().equals("")
                || !logFile.equals(getLogFile())) {
            newLog();
        }
    }

    private void outInfo(String s) {
        // Console lines go through LinuxSys when log.System is LINUX, and to System.out otherwise.
        if (isLinux) {
            LinuxSys.println(s);
        } else {
            System.out.println(s);
        }
    }

}
