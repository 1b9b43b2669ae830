/*
 * Loads the logging environment from a config directory and reloads it later: DefaultConfig, two
 * WeedsLogger instances, the parsed log format, WAL settings, an optional encryptor and an IP
 * filter. The constructor runs loadConfig at once, and load(), which overrides the
 * ConfigLoaderObject hook whose reloadPeriod is set here, repeats it. Each load builds its objects
 * in locals and copies them into fields only after the earlier steps succeed, so a failed reload
 * keeps the previous state.
 */
package kr.co.quavevex.wt.wal.logger.bundle;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import kr.co.quavevex.core.util.file.log.WeedsLogger;
import kr.co.quavevex.wt.common.schedular.object.ConfigLoaderObject;
import kr.co.quavevex.wt.util.CustomBase64;
import kr.co.quavevex.wt.wal.logger.model.DefaultConfig;
import kr.co.quavevex.wt.wal.logger.model.LogFormatter;
import kr.co.quavevex.wt.wal.logger.model.LogModel;
import kr.co.quavevex.wt.wal.servlet.util.IPFilter;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;

public class LogEnvBundle extends ConfigLoaderObject
{

    /**
     * Segments from initLogFormat, in format-string order; replaced only on loads where logging is
     * enabled.
     */
    private LogFormatter[] logFormatData = null;
    private WeedsLogger logger = null;
    private WeedsLogger execLogger = null;
    private WeedsLogger execLoggerError = null;
    /**
     * Count of pending transport files from checkTransportErrorContinuousCount; passed into the
     * next DefaultConfig and into pauseLogging.
     */
    private int transportErrorContinuousCount = 0;

    /**
     * Passed into each new DefaultConfig and updated from it after a successful load.
     */
    private long lastModified = 0;

    private DefaultConfig defaultConfig = null;

    private IPFilter ipFilter = null;

    private WALConfigBundle walConfigBundle = null;

    // 암호화 모듈
    private CustomBase64 encryptor = null;

    public LogFormatter[] getLogFormatData()
    {
        return logFormatData;
    }

    public WeedsLogger getLogger()
    {
        return logger;
    }

    public WeedsLogger getExecLogger()
    {
        return execLogger;
    }

    public WeedsLogger getExecLoggerError()
    {
        return execLoggerError;
    }

    public DefaultConfig getDefaultConfig()
    {
        return defaultConfig;
    }

    public IPFilter getIPFilter()
    {
        return ipFilter;
    }

    public boolean isLogging()
    {
        return defaultConfig.isLogging();
    }

    public WALConfigBundle getWalConfigBundle()
    {
        return walConfigBundle;
    }

    public CustomBase64 getEncryptor()
    {
        return this.encryptor;
    }

    public int getTransportErrorContinuousCount()
    {
        return transportErrorContinuousCount;
    }

    public void setTransportErrorContinuousCount(int transportErrorContinuousCount)
    {
        this.transportErrorContinuousCount = transportErrorContinuousCount;
    }

    /**
     * Splits logFormat into LogFormatter segments. At each byte it tries the keywords of
     * LogModel.LOGFORMAT_STRINGS in order, takes the first match, and turns the bytes between
     * matches into literal segments. Example, assuming only url matches: "a=url;" gives "a=" as
     * bytes, "url" as a String and ";" as bytes. A literal segment that fails to build is dropped
     * silently, but a failing keyword segment throws to loadConfig, which then falls back to the
     * default format.
     */
    private LogFormatter[] initLogFormat(String logFormat) throws Exception
    {
        byte[] formatbytes = logFormat.getBytes();
        byte[][] LOGFORMAT_STRINGSBytes = new byte[LogModel.LOGFORMAT_STRINGS.length][];
        List logFormatterList = new ArrayList();
        int previousPosition = 0;
        int objectLength = 0;
        boolean equalTest = false;
        //기본형식으로 로그포멧 문자열을 byte array형태로 만든다.
        for(int j = 0; j < LOGFORMAT_STRINGSBytes.length; j++)
            LOGFORMAT_STRINGSBytes[j] = LogModel.LOGFORMAT_STRINGS[j].getBytes();

        //요청받은 로그포멧을 순회한다.
        for(int i = 0; i < formatbytes.length;)
        {
            equalTest = false;
            //기본형식들과 비교한다.
            for(int j = 0; j < LOGFORMAT_STRINGSBytes.length; j++)
            {
                //일치하는 기본형식이 있는지 화인한다.
                if(!isEqualFormat(formatbytes, i, LOGFORMAT_STRINGSBytes[j]))
                    continue; //기본형식이 없으면 다음 기본형식을 검사한다.

                //기본형식에 해당하는 로그오브젝트의 길이를 얻는다.
                objectLength = getFormatObject(formatbytes, i, LOGFORMAT_STRINGSBytes[j], j);
                equalTest = true;
                //기본형식과 기본형식사이의 문자열을 오브젝트로 만든다.
                if(previousPosition < i)
                    try
                    {
                        LogFormatter lf = new LogFormatter(newBytes(formatbytes, previousPosition, i - previousPosition));
                        logFormatterList.add(lf);
                    }
                    catch(Exception e)
                    {
                    }
                //기본형식에 해당하는 로그 오브젝트를 만든다.
                LogFormatter lf = new LogFormatter(new String(formatbytes, i, objectLength));
                //생성된 로그 오브젝트를 LogFormatterList에 추가한다.
                logFormatterList.add(lf);
                // objectLength can exceed the keyword length when getFormatObject included a [..]
                // suffix, so the scan resumes after that suffix.
                i += objectLength;
                previousPosition = i; //이전 기본형식의 위치를 현재 기본형식 이후로 설정한다.
                break; //기본형식이 있으면 더이상 다음 기본형식의 형식과 비교하지 않는다.
            }

            //기본형식이 있었고 objectLength 만큼 형식이 증가되었으므로 중복 증가 방지.
            if(equalTest) continue;
            else i++;
        }
        //마지막 기본오브젝트 이후의 일반문자열이 있는지 확인한다.
        if(previousPosition < formatbytes.length)
            try
            {
                //남은 byte[]의 시작위치와 길이를 정보로 byte[]를 새로 만들어준다.
                LogFormatter lf = new LogFormatter(newBytes(formatbytes, previousPosition, formatbytes.length - previousPosition));
                logFormatterList.add(lf);
            }
            catch(Exception e)
            {
            }
        LogFormatter logFormatData[] = new LogFormatter[logFormatterList.size()];
        logFormatterList.toArray(logFormatData);
        return logFormatData;
    }

    //현재 위치의 byte[]가 기본형식을 이루는 byte[]과 같은지 비교하여준다.
    //또한 기본형식 뒤에 영문자나 숫자가 붙어있어 기본형식이 아닌 경우를 구분해준다.
    private boolean isEqualFormat(byte formatbytes[], int i, byte LOGFORMAT_STRINGSBytes[])
    {
        //기본형식의 길이가 비교하고자 하는 곳보다 길 경우 허위로 증가되는 것을 막음
        if(formatbytes.length - i < LOGFORMAT_STRINGSBytes.length)
            return false;
        //기본형식이 현재 위치에서 나타나는지 확인한다.
        for(int k = 0; k < LOGFORMAT_STRINGSBytes.length; k++)
            if(formatbytes[i + k] != LOGFORMAT_STRINGSBytes[k])
                return false;

        //기본형식이 문장 끝에 나타나는지 확인한다.
        if(formatbytes.length - i == LOGFORMAT_STRINGSBytes.length) //문장끝에 기본형식이 있는 경우 //기본형식이 일치함.
            return true;

        //기본형식 뒤에 영문자 혹은 숫자가 이어지지 않는지 확인한다.
        int formatbytesEndPosition = i + LOGFORMAT_STRINGSBytes.length;
        // The ranges are ASCII a-z, A-Z and 0-9. With keyword url, "urls" is rejected while "url,"
        // and "url[" match; the bytes come from the platform default charset.
        if(formatbytes[formatbytesEndPosition] >= 97 && formatbytes[formatbytesEndPosition] <= 122 || formatbytes[formatbytesEndPosition] >= 65 && formatbytes[formatbytesEndPosition] <= 90 || formatbytes[formatbytesEndPosition] >= 48 && formatbytes[formatbytesEndPosition] <= 57)
            return false; //기본형식 뒤에 영문자, 숫자가 이어져있으므로 기본형식이 아님.

        //기본형식이 문장에 나타났으면 true
        return true;
    }

    /**
     * Copies buffer[idx, idx+length) into a new array for a literal segment.
     */
    private byte[] newBytes(byte buffer[], int idx, int length)
    {
        byte result[] = new byte[length];
        for(int i = 0; i < length; i++)
            result[i] = buffer[idx + i];

        return result;
    }

    /**
     * Returns how many bytes a matched keyword consumes. This is always the keyword length, except
     * when '[' (91) follows and the keyword's LOGFORMAT_OPTIONS flag is set; then it runs through
     * the first ']' (93). Example: url at i=0 in "url[q] x" has length 3 and ']' sits at 5, so 6
     * is returned and "url[q]" becomes one segment. Without a closing ']' only the keyword length
     * is used.
     */
    private int getFormatObject(byte formatbytes[], int i, byte LOGFORMAT_STRINGSBytes[], int LOGFORMAT_STRINGSBytesPosition)
    {
        int length = LOGFORMAT_STRINGSBytes.length;
        if(formatbytes.length - i == length) //하나의 기본형식만 남은 경우
            return length;
        if(formatbytes[i + length] == 32) //일반형식인 경우
            return length;
        if(formatbytes[i + length] == 92) //출력포멧(\\n, \\r, \\t etc...) 비활성화인 경우
            return length;
        if(formatbytes[i + length] == 91) //메시지 추출의 경우
        {
            if(LogModel.LOGFORMAT_OPTIONS[LOGFORMAT_STRINGSBytesPosition] == true) //메시지 추출을 사용할수있는 지 확인
            {
                for(int pos = (i + length) + 1; pos < formatbytes.length; pos++)
                    if(formatbytes[pos] == 93)
                        return ((pos + 1) - i);

                return length;
            } //닫힌 메시지 추출형식([]이 없는 경우
            return length; // 오브젝트가 메시지 추출을 사용하지 않음
        } else
        { // 흔하게는 없는 형식
            return length;
        }
    }

    /**
     * Returns with no changes when the path is null or names a non-directory, and creates the
     * directory when it is missing. Exceptions from the later steps propagate only after the
     * finally block has recomputed the transport count and the logging pause.
     */
    public void loadConfig(String configPath) throws Exception
    {
        this.configPath = configPath;
        if(configPath == null)
            return;
        File configDir = new File(configPath);
        if(!configDir.exists())
            configDir.mkdirs();
        else
        if(configDir.isDirectory() != true)
            return;
        try
        {
            //
            //
            // 공용파일 로딩
            DefaultConfig defaultConfig = null;
            defaultConfig = new DefaultConfig(configPath, lastModified, transportErrorContinuousCount);
            //
            //
            // 로그수집 설정 로딩
            if(defaultConfig.isLogging()) //로깅설정이 되어있을경우
            {
                // 로그를 기록하기 위한 WeedsLogger를 로딩한다.
                WeedsLogger logger = new WeedsLogger(defaultConfig.getLogHome());
                logger.init(defaultConfig.getLogConfig());
                WeedsLogger execLogger = new WeedsLogger(defaultConfig.getLogHome());
                execLogger.init(defaultConfig.getExecLogConfig());

                LogFormatter logFormatData[] = null;

                // 로그형식의 유효성 검사를 한다.
                try
                {
                    // A format that makes initLogFormat throw is replaced by the DefaultConfig
                    // default; if that also throws, the whole load fails.
                    logFormatData = initLogFormat(defaultConfig.getLogFormat());
                }
                catch(Exception e) // 실패하면 기본 로그형식으로 다시 만든다.
                {
                    defaultConfig.setLogFormatDefault();
                    logFormatData = initLogFormat(defaultConfig.getLogFormat());
                }

                // WAL 설정 로딩
                WALConfigBundle walConfigBundle = new WALConfigBundle();
                walConfigBundle.init(configPath);

                // Committed only after both loggers, the format and the WAL settings are built, so
                // an exception above keeps the previous set; when logging is off these fields keep
                // their old values.
                this.logger = logger;
                this.execLogger = execLogger;
                this.logFormatData = logFormatData;
                this.walConfigBundle = walConfigBundle;
            }
            //
            //
            // 암호화 설정 로딩
            if(defaultConfig.isEncrypt())
            {
                // If init returns false or throws, encryption is switched off in this config
                // instead of failing the load; the encryptor field changes only on success.
                try
                {
                    CustomBase64 encryptor = new CustomBase64();
                    if(!encryptor.init(defaultConfig.getEncryptionKey(), "Az0By1Cx2Dw3Ev4Fu5Gt6Hs7Ir8Jq9Kp_LoMnNmOlPkQjRiShTgUfVeWdXcYbZa:"))
                    {
                        System.out.println("[WEEDS] encryptor failed to initialize.");
                        defaultConfig.setEncrypt(false);
                    } else
                    {
                        this.encryptor = encryptor;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    defaultConfig.setEncrypt(false);
                }
            }
            //
            //
            // 접근제어 설정 로딩
            IPFilter ipFilter = new IPFilter(configPath);
            // The config, its lastModified and the IP filter are replaced together, only when
            // every step above succeeded.
            this.defaultConfig = defaultConfig;
            this.lastModified = defaultConfig.getLastModified();
            this.ipFilter = ipFilter;
            super.reloadPeriod = defaultConfig.getAutoReloadPeriod();
        }
        catch(Exception e)
        {

            // Rethrown so a failed first load makes the constructor fail; the finally block runs
            // before the exception leaves.
            throw e;
        }
        finally
        {
            // 이거는 무조건하도록하자.
            if(defaultConfig != null &&
                    defaultConfig.getControlConfig() != null &&
                    defaultConfig.getLogHome() != null)
            {

                // defaultConfig here is the field, because the try block's local is out of scope.
                // After a failed reload this uses the previous config, and after a failed first
                // load the field is null and nothing runs.
                checkTransportErrorContinuousCount(defaultConfig);

                // The pause flag comes from the control config, given the log home and the count
                // just recomputed.
                defaultConfig.setLoggingPause(defaultConfig.getControlConfig().pauseLogging(defaultConfig.getLogHome(), transportErrorContinuousCount));
            }
        }
    }

    /**
     * Counts "___TR" files (excluding those ending in "lock") in the trx folder under the logger's
     * tmp log path. It reads the logger field, which may be left over from an earlier load or be
     * null; any Throwable leaves the count unchanged.
     */
    private void checkTransportErrorContinuousCount(DefaultConfig defaultConfig)
    {
        try
        {
            // 전송설정이 꺼져 있거나 서버 주소가 등록되어 있지 않은 경우에만 센다.
            if(!defaultConfig.getTransportConfig().isTransportEnable()
                    || defaultConfig.getTransportConfig().getTransportServer() == null
                    || defaultConfig.getTransportConfig().getTransportServer().equals(""))
            {
                int failCount = defaultConfig.getControlConfig().getStopLogTransportFailCount();

                String trxSavePath = new StringBuffer().append(logger.getLogEnvPackage().getLogConfig().getTmpLogPath()).
                        append(File.separator).append("trx").toString();

                File files[] = new File(trxSavePath).listFiles(new FileFilter()
                {

                    int count = 0;

                    public boolean accept(File pathname)
                    {
                        if(!pathname.isFile())
                            return false;
                        String fname = pathname.getName();
                        if(!fname.startsWith("___TR"))
                            return false;
                        if(fname.endsWith("lock"))
                            return false;
                        // count rises only for files that pass the checks above. With failCount 3,
                        // files are accepted while count is 0 to 3, so at most 4 are returned.
                        if(count++ > failCount)
                            return false;
                        return true;
                    }
                });
                // listFiles returns null for a missing or unreadable directory, which keeps the
                // previous count.
                if(files != null)
                    transportErrorContinuousCount = files.length;
            }
        }

        catch(Throwable e)
        {
        } // NPE 방어
    }

    // 생성자
    public LogEnvBundle(String configPath) throws Exception
    {
        this.loadConfig(configPath);
    }

    @Override
    public void load()
    {
        // Reuses the stored path, ignores EnvAlreadyLoadException and reports other failures
        // through LoggerUtil instead of throwing.
        try
        {
            loadConfig(this.configPath);
        }
        catch(EnvAlreadyLoadException e)
        {

        }
        catch(Exception e)
        {
            LoggerUtil.writeException("LogEnvBundle.load() ERROR", e, null);
        }
    }
}
