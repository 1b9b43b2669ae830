/*
 * Moves log files out of a temporary log directory and uploads them over SFTP, FTPS or plain FTP,
 * trying the primary server and then each configured slave, with retries on each. Before upload,
 * large files can be split at "<U>" lines, gzip-compressed and ARIA-encrypted, and every uploaded
 * local file is deleted. Each run builds success and failure TransportStatus summaries that are
 * uploaded as prefixed files, or saved under the local "trx" subdirectory when they cannot be
 * sent. init must run before transport, because it stores the manager and bundle that every later
 * step reads. transport then sends the data files, updates the error streak kept by the manager,
 * and finally sends the trx files.
 */
package kr.co.quavevex.wt.wal.logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.quavevex.core.util.file.log.WeedsLogger;
import kr.co.quavevex.wt.common.schedular.object.TransportObject;
import kr.co.quavevex.wt.common.util.FTPUtilInterface;
import kr.co.quavevex.wt.common.util.NormalFtpUtil;
import kr.co.quavevex.wt.common.util.SFtpUtil;
import kr.co.quavevex.wt.common.util.SslFtpUtil;
import kr.co.quavevex.wt.common.util.TransportObjectUtil;
import kr.co.quavevex.wt.common.util.object.TransportContents;
import kr.co.quavevex.wt.common.util.object.TransportStatus;
import kr.co.quavevex.wt.ext.kr.cipher.aria.AriaCipher;
import org.apache.commons.compress.compressors.CompressorOutputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import kr.co.quavevex.wt.wal.logger.bundle.ExecLogLevel;
import kr.co.quavevex.wt.wal.logger.bundle.LogEnvBundle;
import kr.co.quavevex.wt.wal.logger.model.DefaultConfig;
import kr.co.quavevex.wt.wal.logger.model.object.TransportConfigObject;
import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;
import kr.co.quavevex.wt.wal.util.ProcessExecutor;

/**
 * 로그 데이터를 서버로 전송한다.  
 *
 */
public class WeedsWalLogTransporter extends TransportObject {
	/***
	 * log manager 
	 */
	private LogManager logManager;
	/***
	 * log dependency
	 */
	private LogEnvBundle logEnvBundle;
	/***
	 * 초단위 배달 기본 주기 
	 */
	private int DEFAULT_TRANSPORT_TIME = 3600;
	/***
	 * aria 암호화 file buffer
	 */
	private int DEFAULT_ENCRYPT_BUFFER = 1024 * 1024;
	/***
	 * CRLF 개행 문자
	 */
	private final byte[] LINEBREAK = "\r\n".getBytes(); // 0x0d, 0x0a
	/***
	 * 주석 문자 
	 */
	private final byte[] COMMENT = "#".getBytes();
	/***
	 * 전송 시 사용하는 잠금 파일 접미사
	 */
	public static final String LOCK_SUFFIX = ".wal_lock";
	/**
	 * Files whose names start with this prefix are run summaries. transportLogs uploads them
	 * unchanged, with an empty remote suffix and no compression or encryption, and it also uses
	 * the prefix to name new summaries.
	 */
	public static final String TRANSPORT_FILE_PREFIX = "___TR_WEEDS___A_";
	/**
	 * Leaves every setting at its default; init has to be called before transport can do anything.
	 */
	public WeedsWalLogTransporter() {
		super();
	}
	/**
	 * 메니저를 셋팅한다. 
	 * transport interval을 결정한다. 
	 *
	 */
	public void init(LogManager logManager) {
		// Stored so that transport can report its error count back to the manager later; transport
		// needs this to be non-null.
		this.logManager = logManager;
		// A missing manager or bundle keeps the default period of 3600 seconds and leaves srcPath
		// untouched.
		if (this.logManager == null) {
			this.transportPeriod = DEFAULT_TRANSPORT_TIME;
		} else {
			logEnvBundle = this.logManager.getLogEnvBundle();
			if (logEnvBundle == null) {
				this.transportPeriod = DEFAULT_TRANSPORT_TIME;
			} else {
				// A configured time of zero or less counts as unset, so a value of 0 gives 3600
				// and a value of 600 gives 600.
				if (logEnvBundle.getDefaultConfig() == null ||
						logEnvBundle.getDefaultConfig().getTransportTime() <= 0) {
					this.transportPeriod = DEFAULT_TRANSPORT_TIME;
				} else {
					this.transportPeriod = logEnvBundle.getDefaultConfig().getTransportTime();
				}
				
				// srcPath is set only when the whole chain down to the log config exists;
				// otherwise it keeps whatever value the superclass holds.
				if (logEnvBundle != null 
						&& logEnvBundle.getLogger() != null 
						&& logEnvBundle.getLogger().getLogEnvPackage() != null 
						&& logEnvBundle.getLogger().getLogEnvPackage().getLogConfig() != null) {
					this.srcPath = logEnvBundle.getLogger().getLogEnvPackage().getLogConfig().getTmpLogPath();
				}
			}
		}
	}
	/**
	 * transport interval을 리턴한다. 
	 */
	public int getTransportPeriod() {
		// Reads the config again on every call instead of returning transportPeriod, so a
		// transport time changed after init shows up here but not in the field.
		if (logEnvBundle == null) {
			return DEFAULT_TRANSPORT_TIME;
		} else {
			if (logEnvBundle.getDefaultConfig() == null ||
					logEnvBundle.getDefaultConfig().getTransportTime() <= 0) {
				return DEFAULT_TRANSPORT_TIME;
			} else {
				return logEnvBundle.getDefaultConfig().getTransportTime();
			}
		}
	}
	/***
	 * 로그를 전송한다.
	 */
	public void transport() {
		// transportLogs returns true only when no failure summary was written during the run.
		boolean transportNoError = transportLogs();
		if (transportNoError == false) {
			// The cap keeps a long run of failures from wrapping the counter to a negative value.
			if (transportErrorContinuousCount < Integer.MAX_VALUE) {
				transportErrorContinuousCount++;
			}
		} else {
			// Any run without errors resets the streak, so the manager sees only consecutive
			// failures.
			transportErrorContinuousCount = 0;
		}
		// Passed on every run, including successful ones, so the manager always holds the current
		// streak.
		logManager.setTransportErrorContinuousCount(transportErrorContinuousCount);
		// Runs whether or not the data upload worked, so failure summaries saved locally in this
		// run can still reach the server if it now accepts them.
		transportTrxLogs();
	}
    /***
     * 압축 시 사용하는 읽기 버퍼
     */
	int buffersize = 1024 * 1024; // 1MB
    /**
     * A single reusable read buffer for the in-process gzip path; it is an instance field, so
     * every compression in this object shares it.
     */
    final byte[] buffer = new byte[buffersize];
	/**
	 * Gives 17-digit timestamps from the year down to the millisecond, used in remote file
	 * suffixes and summary file names.
	 */
	public static final SimpleDateFormat transportLogDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * Subdirectory of the temporary log path that holds run summaries waiting to be sent.
	 */
	public static final String TRX_LOG_PATH_NAME = "trx";
	/**
	 * Returns false when the bundle or logger is missing or when any failure summary was written,
	 * and true when there is nothing to send or transport is turned off.
	 */
	private boolean transportLogs() {
		boolean failTrxExist = false;
		LogEnvBundle logEnvBundle = this.logEnvBundle;
		boolean existTransportInfo = true;
		if (logEnvBundle == null) {
			return false;
		}
		// Reflects only the last attempt; the cleanup at the end uses it to decide whether the
		// remaining files may be discarded.
		boolean deleteFileOnError = false;
		int fileCount = 0;
		int errorCount = 0;
		boolean writeError = false;
		// The OK status is created once per run and is never reset between retries, so it adds up
		// every file uploaded over all attempts.
		TransportStatus transportStatusOK = new TransportStatus();
		transportStatusOK.setBytes(0);
		transportStatusOK.setCount(0);
		transportStatusOK.setLine(0);
		transportStatusOK.setType("AP_LOG");
		TransportStatus transportStatusFAIL = new TransportStatus();
		transportStatusFAIL.setBytes(0);
		transportStatusFAIL.setCount(0);
		transportStatusFAIL.setLine(0);
		transportStatusFAIL.setType("AP_LOG");
		List listTransportContentsOK = new ArrayList();
		List listTransportContentsFAIL = new ArrayList();
		try {
			if (logEnvBundle.getLogger() == null) {
				return false;
			}
			// Computed once, so every data file in this run gets the same remote suffix.
			String fileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
			// The logger backup runs before the directory is listed, so content it places in the
			// temporary path is included in this run.
			moveFiles();
			File f = new File(logEnvBundle.getLogger().getLogEnvPackage().getLogConfig().getTmpLogPath());
			// An empty or null server means nothing can be sent; the method returns true right
			// away, before the final cleanup code is reached.
			if (logEnvBundle.getDefaultConfig().getTransportServer() == null || logEnvBundle.getDefaultConfig().getTransportServer().equals("")) {
				existTransportInfo = false;
			}
			if (existTransportInfo == false || logEnvBundle.getDefaultConfig().getTransportConfig().isTransportEnable() == false) {
				return true;
			} else {
				if (existTransportInfo == true) {
					// A positive per-transport maximum limits how many regular files are taken in
					// one run.
					File[] files = getFiles(f, logEnvBundle.getDefaultConfig().getTransportConfig().getMaxCountPer1Transport());
					long file_size = 0;
					long file_count = 0;
					if (files == null || files.length == 0) {
						return true;
					}
					// Directories such as the trx subdirectory are not counted; a listing that
					// holds only directories ends the run with true.
					for(int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							file_count++;
						}
					}
					if (file_count == 0) {
						return true;
					}
					// Counts every listed entry, directories included; the failure summaries
					// report this number as their file count.
					fileCount = files.length;
					// One number links the run's summaries: "S" is prepended for the success
					// record and "F" for the failure record.
					String trxNumber = TransportContents.createNumber("APS_");
					transportStatusOK.setNumber(new StringBuffer().append("S").append(trxNumber).toString());
					transportStatusOK.setStartTime(new Timestamp(new Date().getTime()));
					transportStatusFAIL.setNumber(new StringBuffer().append("F").append(trxNumber).toString());
					transportStatusFAIL.setStartTime(new Timestamp(new Date().getTime()));
					Object ftpUtil = null;
					int retryCount = 0;
					int tryMax = 0;
					TransportConfigObject tco = logEnvBundle.getDefaultConfig().getTransportConfig();
					if (tco != null) {
						// Configured retries plus the first try; for example, a retry count of 2
						// gives 3 attempts on each server.
						tryMax = tco.getRetryCount() + 1;
					}
					boolean transportSuccess = false;
					// Index 0 holds the primary config and the slaves follow in order; two slaves
					// give an array of length 3 and up to 3 × tryMax attempts.
					TransportConfigObject[] tcoInfo = new TransportConfigObject[1 + (tco.getSlaves() == null ? 0 : tco.getSlaves().length)];
					tcoInfo[0] = tco;
					int slaveCount = tcoInfo.length - 1;
					for(int i = 0; i < slaveCount; i++) {
						tcoInfo[i + 1] = tco.getSlaves()[i];
					}
					// Both loops stop as soon as one attempt finishes its whole upload pass, so
					// later servers are used only after every attempt on the earlier ones has
					// failed.
					for (int tco_i = 0; tco_i < tcoInfo.length && !transportSuccess; tco_i++) {
						for (retryCount = 0; retryCount < tryMax && !transportSuccess; retryCount++) {
							writeError = false;
							// The failure record and its list start over on each attempt, while
							// the success record carries over, so files sent by an earlier attempt
							// stay counted.
							transportStatusFAIL = new TransportStatus();
							transportStatusFAIL.setBytes(0);
							transportStatusFAIL.setCount(0);
							transportStatusFAIL.setLine(0);
							transportStatusFAIL.setType("AP_LOG");
							listTransportContentsFAIL = new ArrayList();
							transportStatusFAIL.setNumber(new StringBuffer().append("F").append(trxNumber).toString());
							transportStatusFAIL.setStartTime(new Timestamp(new Date().getTime()));
							deleteFileOnError = false;
							try {
								
								// SFTP takes priority over SSL; plain FTP is used only when both
								// flags are off.
								if (logEnvBundle.getDefaultConfig().isSftpEnable()) {
									ftpUtil = new SFtpUtil();
								} else if (logEnvBundle.getDefaultConfig().isSslEnable()) {
									ftpUtil = new SslFtpUtil();
								} else {
									ftpUtil = new NormalFtpUtil();
								}
								// Server, user and password are stored encrypted and are decrypted
								// through DefaultConfig here; the port and passive flag are used
								// as stored.
								boolean isLogin = ((FTPUtilInterface) ftpUtil).login(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportServer()), tcoInfo[tco_i].getTransportPort(), logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportUserId()), logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPasswd()), tcoInfo[tco_i].isPassiveTransport());
								if (isLogin) {
									deleteFileOnError = false;
									// 파일 처리
									((FTPUtilInterface) ftpUtil).setBuffer(logEnvBundle.getDefaultConfig().getTransportBufferSize());
									Date sDate = new Date();
									// A failed change of directory leaves only the retry loop, so
									// the next server is tried; this path writes no failure
									// summary and does not set writeError.
									if (! ((FTPUtilInterface) ftpUtil).cd(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPath()))) {
										LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail Change Directory : ").append(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPath())).toString(), this);
										deleteFileOnError = true;
										errorCount++;
										break;
									}
									((FTPUtilInterface) ftpUtil).setFileType(2);
									String cFileName;
									File targetFile;
									for (int i = 0; i < files.length; i++) {
										if (files[i].isFile()) {
											// splitFile either returns the file unchanged or
											// returns its parts and deletes the original, so later
											// steps only see the parts.
											File[] splitFile = splitFile(files[i]);
											for (int s = 0; s < splitFile.length; s++) {
												if (splitFile[s].isFile()) {
													// Summary files from earlier runs are uploaded as
													// they are and deleted once accepted; a refused one
													// stays for the next run.
													if (splitFile[s].getName().startsWith(TRANSPORT_FILE_PREFIX)) {
														if (((FTPUtilInterface) ftpUtil).putWithLockInfo(splitFile[s].getAbsolutePath(), splitFile[s].getName(), "", LOCK_SUFFIX, null)) {
															splitFile[s].delete();
														} else {
															String message = ((FTPUtilInterface) ftpUtil).getMessage();
															if (message == null) {
																message = "";
															}
															message = message.toUpperCase();
															// Server messages mentioning CONNECTION or SOCKET
															// are treated as transient and keep the files. Any
															// other refusal, such as "550 PERMISSION DENIED",
															// allows the cleanup to delete them. For example,
															// "Socket closed" becomes "SOCKET CLOSED" and leaves
															// deleteFileOnError false.
															if (message.indexOf("CONNECTION") < 0 && message.indexOf("SOCKET") < 0) {
																deleteFileOnError = true;
															} else {
																deleteFileOnError = false;
															}
														}
													} else {
														targetFile = splitFile[s];
														if (logEnvBundle.getDefaultConfig().isCompressTransport()) {
															// Files already ending in .gz are not compressed a
															// second time.
															if (! targetFile.getName().endsWith(".gz")) {
																// May rename the source so its .gz name does not
																// clash with an existing archive; see
																// renameFileForGZ.
																targetFile = this.renameFileForGZ(targetFile);
																cFileName = new StringBuffer().append(targetFile.getPath()).append(".gz").toString();
																// The external command gets the file path as its
																// only argument and is expected to produce path +
																// ".gz". If it fails, any partial output is removed
																// and this part is skipped for the current attempt
																// but stays on disk.
																if (logEnvBundle.getDefaultConfig().getCompressExternal() != null) {
																	boolean zipped = ProcessExecutor.execute(logEnvBundle.getDefaultConfig().getCompressExternal(), new String[] {targetFile.getPath()});
																	File tf = new File(cFileName);
																	if (! zipped) {
																		if (tf.exists()) {
																			try {
																				tf.delete();
																			} catch (Throwable e) {
																			}
																		}
																		continue;
																	}
																	targetFile = tf;
																} else {
																	File newF = new File(cFileName);
																	boolean zipped = false;
																	InputStream is = null;
																	OutputStream os = null;
																	CompressorOutputStream gzippedOut = null;
																	try {
																		is = new FileInputStream(targetFile);
																		os = new FileOutputStream(newF);
																		// The "gz" name makes commons-compress write gzip
																		// format into the new .gz file.
																		gzippedOut = new CompressorStreamFactory().createCompressorOutputStream("gz", os);
																		int n = 0;
																		while (-1 != (n = is.read(buffer))) {
																			gzippedOut.write(buffer, 0, n);
																		}
																		// Closing the compressor finishes the gzip trailer
																		// and closes the file stream under it; the
																		// references are then set to null so the cleanup
																		// below does not close them again.
																		gzippedOut.close();
																		is.close();
																		is = null;
																		os = null;
																		gzippedOut = null;
																		zipped = true;
																	} catch (Exception e) {
																		e.printStackTrace();
																		try {
																			newF.delete();
																		} catch (Exception e2) {
																		}
																	}
																	if (is != null) {
																		try {
																			is.close();
																		} catch (Exception e) {}
																	}
																	if (os != null) {
																		try {
																			os.close();
																		} catch (Exception e) {}
																	}
																	if (gzippedOut != null) {
																		try {
																			gzippedOut.close();
																		} catch (Exception e) {}
																	}
																	// The source is deleted only after the archive is
																	// complete, so a failure can never leave both files
																	// missing.
																	if (zipped) {
																		try {
																			targetFile.delete();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		targetFile = new File(cFileName);
																	}
																}
															}
														}
														if (logEnvBundle.getDefaultConfig().isEncrypt()) {
															// Only encryption type "T" is handled; any other
															// type uploads the file unencrypted.
															if (logEnvBundle.getDefaultConfig().getEncryptionType().equals("T")) {
																// The stored key is decrypted, turned into bytes
																// with the platform charset and fitted to 32 bytes
																// by checkKey.
																byte[] key = checkKey(logEnvBundle.getDefaultConfig().decrypt(logEnvBundle.getDefaultConfig().getEncryptionKey()).getBytes());
																cFileName = new StringBuffer().append(targetFile.getPath()).append(".encrypt").toString();
																String cFileNameSrc = cFileName;
																File cf = new File(cFileName);
																int count = 1;
																// Finds a free name: x.gz.encrypt, then
																// x.gz.encrypt-1, x.gz.encrypt-2, and so on.
																while (cf.exists()) {
																	cFileName = new StringBuffer().append(cFileNameSrc).append("-").append(count).toString();
																	count++;
																	cf = new File(cFileName);
																}
																// If encryption fails, the partial output is removed
																// and the plain file is uploaded; if it succeeds,
																// the plain file is deleted and the encrypted one is
																// sent.
																if (! AriaCipher.encryptToFile(cFileName, targetFile.getPath(), key, DEFAULT_ENCRYPT_BUFFER)) {
																	new File(cFileName).delete();
																} else {
																	targetFile.delete();
																	targetFile = new File(cFileName);
																}
															}
														}
														
														file_size += targetFile.length();
														file_count ++;
														// Data files get the run's timestamp suffix on the
														// remote side, and LOCK_SUFFIX is passed with the
														// upload.
														boolean isOk = ((FTPUtilInterface) ftpUtil).putWithLockInfo(targetFile.getAbsolutePath(), targetFile.getName(), fileSuffix, LOCK_SUFFIX, null);
														if (isOk) {
															// The entry is built from the local path before the
															// delete below, because that path no longer exists
															// once the file is removed.
															TransportContents tc = TransportContents.getObject(targetFile.getAbsolutePath(), fileSuffix, trxNumber);
															if (tc != null) {
																listTransportContentsOK.add(tc);
																transportStatusOK.setBytes(transportStatusOK.getBytes() + tc.getFileBytes());
																transportStatusOK.setCount(transportStatusOK.getCount() + 1);
																transportStatusOK.setLine(transportStatusOK.getLine() + tc.getFileLine());
															}
															isOk = targetFile.delete();
														} else {
															// 에러 처리
															TransportContents tc = TransportContents.getObject(targetFile.getAbsolutePath(), "", trxNumber);
															if (tc != null) {
																listTransportContentsFAIL.add(tc);
																transportStatusFAIL.setBytes(transportStatusFAIL.getBytes() + tc.getFileBytes());
																transportStatusFAIL.setCount(transportStatusFAIL.getCount() + 1);
																transportStatusFAIL.setLine(transportStatusFAIL.getLine() + tc.getFileLine());
																transportStatusFAIL.setStatusMessage(((FTPUtilInterface) ftpUtil).getMessage());
															}
															LoggerUtil.writeDebug(new StringBuffer().append("[TRX] Fail : Transport : ").append(((FTPUtilInterface) ftpUtil).getMessage()).toString(), this);
															String message = ((FTPUtilInterface) ftpUtil).getMessage();
															if (message == null) {
																message = "";
															}
															message = message.toUpperCase();
															if (message.indexOf("CONNECTION") < 0 && message.indexOf("SOCKET") < 0) {
																deleteFileOnError = true;
															} else {
																deleteFileOnError = false;
															}
														}
													}
												}
											}
										}
									}
									// The success record is marked 1 and the failure record 0,
									// whatever the counts are.
									transportStatusOK.setEndTime(new Timestamp(new Date().getTime()));
									transportStatusOK.setStatus(1);
									transportStatusOK.setStatusMessage("OK");
									transportStatusFAIL.setEndTime(new Timestamp(new Date().getTime()));
									transportStatusFAIL.setStatus(0);
									Date eDate = new Date();
									long t = eDate.getTime() - sDate.getTime();
									((FTPUtilInterface) ftpUtil).cd(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPathTrx()));
									String transportFileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
									// The success summary is sent only when at least one file went
									// through. If the server refuses it, a local "F_" record is
									// written from the failure record and list, carrying the
									// server's message.
									if (transportStatusOK.getCount() > 0) {
										String fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("S_").append(transportFileSuffix).toString();
										String data = TransportObjectUtil.getTrxLog(transportStatusOK, listTransportContentsOK);
										if (! ((FTPUtilInterface) ftpUtil).putWithLockInfo(fileName, data.getBytes(), LOCK_SUFFIX, null)) {
											// 파일서 거부되면 로컬에 기록함 (경로 : log path의 trx)
											transportFileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
											transportStatusFAIL.setEndTime(new Timestamp(new Date().getTime()));
											transportStatusFAIL.setStatus(0);
											transportStatusFAIL.setStatusMessage(new StringBuffer().append("Login Fail : ").append(((FTPUtilInterface) ftpUtil).getMessage()).toString());
											fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("F_").append(transportFileSuffix).toString();
											data = TransportObjectUtil.getTrxLog(transportStatusFAIL, listTransportContentsFAIL);
											writeFailLog(fileName, data, logEnvBundle.getLogger());
										}
									}
									// Any failed file makes the run return false, even though
									// transportSuccess below still stops further servers and
									// retries.
									if (transportStatusFAIL.getCount() > 0) {
										String fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("F_").append(transportFileSuffix).toString();
										String data = TransportObjectUtil.getTrxLog(transportStatusFAIL, listTransportContentsFAIL);
										if (! ((FTPUtilInterface) ftpUtil).putWithLockInfo(fileName, data.getBytes(), LOCK_SUFFIX, null)) {
											// 파일서 거부되면 로컬에 기록함 (경로 : log path의 trx)
											transportFileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
											transportStatusFAIL.setEndTime(new Timestamp(new Date().getTime()));
											transportStatusFAIL.setStatus(0);
											transportStatusFAIL.setStatusMessage(new StringBuffer().append("Login Fail : ").append(((FTPUtilInterface) ftpUtil).getMessage()).toString());
											fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("F_").append(transportFileSuffix).toString();
											data = TransportObjectUtil.getTrxLog(transportStatusFAIL, listTransportContentsFAIL);
											writeFailLog(fileName, data, logEnvBundle.getLogger());
										}
										writeError = true;
										LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail : Transport : Fail/Success : ").append(transportStatusFAIL.getCount()).append("/").append(transportStatusOK.getCount()).toString(), this);
										failTrxExist = true;
									}
									((FTPUtilInterface) ftpUtil).disconnect();
									transportSuccess = true;
								} else {
									// A failed login saves an "F_" summary locally with the
									// server, port and path as stored in the config, not
									// decrypted, and then the loop retries.
									deleteFileOnError = true;
									String transportFileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
									if (logEnvBundle.getExecLogger().getLogEnvPackage().getLogLevel().isRightLevel(ExecLogLevel.ERROR_LOG)) {
										logEnvBundle.getExecLogger().writeln(ExecLogLevel.ERROR_LOG, new StringBuffer().append("[FTP][login fail][").append(tcoInfo[tco_i].getTransportServer()).append("]").append(((FTPUtilInterface) ftpUtil).getMessage()).toString());
									}
									transportStatusFAIL.setEndTime(new Timestamp(new Date().getTime()));
									transportStatusFAIL.setStatus(0);
									transportStatusFAIL.setStatusMessage(new StringBuffer().append("Login Fail : ").append(((FTPUtilInterface) ftpUtil).getMessage()).toString());
									transportStatusFAIL.setStatusMessage(new StringBuffer().append(transportStatusFAIL.getStatusMessage()).append(" : ").append(tcoInfo[tco_i].getTransportServer()).append(":").append(tcoInfo[tco_i].getTransportPort()).append("/").append(tcoInfo[tco_i].getTransportPath()).toString());
									
									String fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("F_").append(transportFileSuffix).toString();
									String data = TransportObjectUtil.getTrxLog(transportStatusFAIL, listTransportContentsFAIL);
									writeFailLog(fileName, data, logEnvBundle.getLogger());
									LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail : Login : ").append(((FTPUtilInterface) ftpUtil).getMessage()).append(" : ").append(tcoInfo[tco_i].getTransportServer()).append(":").append(tcoInfo[tco_i].getTransportPort()).append("/").append(tcoInfo[tco_i].getTransportPath()).toString(), this);
									
									writeError = true;
									failTrxExist = true;
								}
							} catch (Exception e) {
								// An exception in one attempt saves a failure summary counting
								// every listed entry; the loop then continues with the next retry
								// or server.
								logEnvBundle.getExecLogger().writeln(ExecLogLevel.ERROR_LOG, e.getMessage());
								LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail : ").append(e.getMessage()).toString(), this);
								failTrxExist = true;
								transportStatusFAIL = new TransportStatus();
								transportStatusFAIL.setBytes(0);
								transportStatusFAIL.setCount(0);
								transportStatusFAIL.setLine(0);
								transportStatusFAIL.setType("AP_LOG");
								transportStatusFAIL.setNumber(new StringBuffer().append("F").append(trxNumber).toString());
								transportStatusFAIL.setStartTime(new Timestamp(new Date().getTime()));
								transportStatusFAIL.setCount(fileCount);
								transportStatusFAIL.setEndTime(new Timestamp(new Date().getTime()));
								transportStatusFAIL.setStatus(0);
								transportStatusFAIL.setStatusMessage(e.getMessage());
								String transportFileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
								String fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("F_").append(transportFileSuffix).toString();
								String data = TransportObjectUtil.getTrxLog(transportStatusFAIL, listTransportContentsFAIL);
								writeFailLog(fileName, data, logEnvBundle.getLogger());
								writeError = true;
							} finally {
								// Runs after the explicit disconnect on success too; errors from
								// this second disconnect are ignored.
								if (ftpUtil != null) {
									try {
										((FTPUtilInterface) ftpUtil).disconnect();
									} catch (Exception e) {
									}
								}
							}
							// Cleared so that every attempt creates a new client.
							ftpUtil = null;
						}
					}
				}
			}
		} catch (Exception e) {
			logEnvBundle.getExecLogger().writeln(ExecLogLevel.ERROR_LOG, e.getMessage());
			LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail : ").append(e.getMessage()).toString(), this);
		}
		// Covers runs where nothing was uploaded and no failure summary was written yet. For
		// example, when the change of directory fails on every server, this writes one "F_"
		// summary telling the reader to check the error log.
		if (transportStatusOK.getCount() == 0 && ! writeError) {
			String trxNumber = TransportContents.createNumber("APS_");
			transportStatusFAIL = new TransportStatus();
			transportStatusFAIL.setBytes(0);
			transportStatusFAIL.setCount(0);
			transportStatusFAIL.setLine(0);
			transportStatusFAIL.setType("AP_LOG");
			transportStatusFAIL.setNumber(new StringBuffer().append("F").append(trxNumber).toString());
			transportStatusFAIL.setStartTime(new Timestamp(new Date().getTime()));
			transportStatusFAIL.setCount(fileCount);
			transportStatusFAIL.setEndTime(new Timestamp(new Date().getTime()));
			transportStatusFAIL.setStatus(0);
			transportStatusFAIL.setStatusMessage("Transport Error : refer to ucl.log");
			String transportFileSuffix = new StringBuffer().append("_").append(transportLogDate.format(new Date())).toString();
			String fileName = new StringBuffer().append(TRANSPORT_FILE_PREFIX).append("F_").append(transportFileSuffix).toString();
			String data = TransportObjectUtil.getTrxLog(transportStatusFAIL, listTransportContentsFAIL);
			writeFailLog(fileName, data, logEnvBundle.getLogger());
			writeError = true;
		}
		try {
			// The temporary directory is wiped only when the last attempt marked files as
			// deletable, a failure summary exists and isDeleteOnTrxFail is set. Only top-level
			// entries are removed, so the non-empty trx subdirectory and its saved summaries
			// survive. A null listing throws here and is silently ignored.
			if (deleteFileOnError && (existTransportInfo == false ||  failTrxExist == true) && logEnvBundle.getDefaultConfig().isDeleteOnTrxFail()) {
				File f = new File(logEnvBundle.getLogger().getLogEnvPackage().getLogConfig().getTmpLogPath());
				File[] files = f.listFiles();
				if (files.length > 0) {
					int ok = 0;
					for(int i = 0; i < files.length; i++) {
						if (files[i].delete()) {
							ok++;
						}
					}
					LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Delete On Trx Fail : ").append(ok).append("/").append(files.length).toString(), this);
				}
			}
		} catch (Exception e) {
		}
		// A run that uploaded some files but recorded any failure still returns false.
		return ! writeError;
	}
	/**
	 * A maximum of zero or less returns every entry, directories included; a positive maximum
	 * returns at most that many regular files.
	 */
	private File[] getFiles(File f, int maxCountPer1Transport) {
		if (maxCountPer1Transport <= 0) {
			return f.listFiles();
		} else {
			return getFilesByCount(f, maxCountPer1Transport);
		}
	}
	/**
	 * The filter's counter starts at zero on each call and counts only regular files, so a limit
	 * of 2 over 5 files accepts the first two the listing produces; the listing order depends on
	 * the file system.
	 */
	public File[] getFilesByCount(File f, final int limit_count) {
		File[] files = f.listFiles(new FileFilter() {
			int count = 0;
	        @Override
	        public boolean accept(File pathname) {
	            if(pathname != null && pathname.isFile() == true) {
	            	if (count++ < limit_count) {
	            		return true;
	            	} else {
	            		return false;
	            	}
	            }
	            return false;
	        }
		});
		return files;
	}
	/***
	 * trx 로그를 전송한다.
	 */
	private void transportTrxLogs() {
		// Uploads every regular file in the local trx subdirectory and deletes each one the server
		// accepts. No summaries are written, and a failed login is retried without any log entry.
		boolean failTrxExist = false;
		LogEnvBundle logEnvBundle = this.logEnvBundle;
		boolean existTransportInfo = true;
		if (logEnvBundle == null) {
			return;
		}
		int fileCount = 0;
		try {
			if (logEnvBundle.getLogger() == null) {
				return;
			}
			String trxSavePath = new StringBuffer().append(logEnvBundle.getLogger().getLogEnvPackage().getLogConfig().getTmpLogPath()).append(File.separator).append(TRX_LOG_PATH_NAME).toString();
			File f = new File(trxSavePath);
			if (f.exists() == false) {
				return;
			}
			if (logEnvBundle.getDefaultConfig().getTransportServer() == null || logEnvBundle.getDefaultConfig().getTransportServer().equals("")) {
				existTransportInfo = false;
			}
			if (existTransportInfo == false) {
				return;
			} else {
				File[] files = f.listFiles();
				long file_size = 0;
				long file_count = 0;
				if (files == null || files.length == 0) {
					return;
				}
				fileCount = files.length;
				Object ftpUtil = null;
				int retryCount = 0;
				int tryMax = 0;
				TransportConfigObject tco = logEnvBundle.getDefaultConfig().getTransportConfig();
				if (tco != null) {
					tryMax = tco.getRetryCount() + 1;
				}
				boolean transportSuccess = false;
				TransportConfigObject[] tcoInfo = new TransportConfigObject[1 + (tco.getSlaves() == null ? 0 : tco.getSlaves().length)];
				tcoInfo[0] = tco;
				int slaveCount = tcoInfo.length - 1;
				for(int i = 0; i < slaveCount; i++) {
					tcoInfo[i + 1] = tco.getSlaves()[i];
				}
				for (int tco_i = 0; tco_i < tcoInfo.length && !transportSuccess; tco_i++) {
					for (retryCount = 0; retryCount < tryMax && !transportSuccess; retryCount++) {
						try {
							
							if (logEnvBundle.getDefaultConfig().isSftpEnable()) {
								ftpUtil = new SFtpUtil();
							} else if (logEnvBundle.getDefaultConfig().isSslEnable()) {
								ftpUtil = new SslFtpUtil();
							} else {
								ftpUtil = new NormalFtpUtil();
							}
							boolean isLogin = ((FTPUtilInterface) ftpUtil).login(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportServer()), tcoInfo[tco_i].getTransportPort(), logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportUserId()), logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPasswd()), tcoInfo[tco_i].isPassiveTransport());
							if (isLogin) {
								((FTPUtilInterface) ftpUtil).setBuffer(logEnvBundle.getDefaultConfig().getTransportBufferSize());
								Date sDate = new Date();
								// Uses the trx path when it exists and falls back to the main
								// transport path; if both fail, the retry loop ends and the next
								// server is tried.
								if (! ((FTPUtilInterface) ftpUtil).cd(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPathTrx()))) {
									if (! ((FTPUtilInterface) ftpUtil).cd(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPath()))) {
										break;
									}
								}
								((FTPUtilInterface) ftpUtil).setFileType(2);
								for (int i = 0; i < files.length; i++) {
									if (files[i].isFile()) {
										// Summary files are never split, so each one is wrapped as
										// a one-element array.
										File[] splitFile = new File[] {files[i]};
										for (int s = 0; s < splitFile.length; s++) {
											if (splitFile[s].isFile()) {
												// Refused files stay on disk for the next run; the
												// pass still counts as a success, so no other server
												// is tried for them.
												if (((FTPUtilInterface) ftpUtil).putWithLockInfo(splitFile[s].getAbsolutePath(), splitFile[s].getName(), "", LOCK_SUFFIX, null)) {
													splitFile[s].delete();
												}
											}
										}
									}
								}
								Date eDate = new Date();
								long t = eDate.getTime() - sDate.getTime();
								((FTPUtilInterface) ftpUtil).cd(logEnvBundle.getDefaultConfig().decrypt(tcoInfo[tco_i].getTransportPathTrx()));
								((FTPUtilInterface) ftpUtil).disconnect();
								transportSuccess = true;
							}
						} catch (Exception e) {
							// The error log gets the stored server, port and path, not decrypted,
							// along with the exception message.
							logEnvBundle.getExecLogger().writeln(ExecLogLevel.ERROR_LOG, new StringBuffer().append(tcoInfo[tco_i].getTransportServer()).append(":").append(tcoInfo[tco_i].getTransportPort()).append("/").append(tcoInfo[tco_i].getTransportPath()).append(", ").append(e.getMessage()).toString());
							LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail : ").append(e.getMessage()).append(" : ").append(tcoInfo[tco_i].getTransportServer()).append(":").append(tcoInfo[tco_i].getTransportPort()).append("/").append(tcoInfo[tco_i].getTransportPath()).toString(), this);
						} finally {
							if (ftpUtil != null) {
								try {
									((FTPUtilInterface) ftpUtil).disconnect();
								} catch (Exception e) {
								}
							}
						}
						ftpUtil = null;
					}
				}
			}
		} catch (Exception e) {
			logEnvBundle.getExecLogger().writeln(ExecLogLevel.ERROR_LOG, e.getMessage());
			LoggerUtil.writeInfo(new StringBuffer().append("[TRX] Fail : ").append(e.getMessage()).toString(), this);
		}
	}
	/***
	 * 실패한 전송 결과를 로컬 trx 경로에 기록한다.  
	 */
	private void writeFailLog(String fileName, String data, WeedsLogger logger) {
		// Writes the text as UTF-8 to tmpLogPath/trx/fileName, creating the directory when needed;
		// every error is swallowed. Two summaries with the same prefix written within the same
		// millisecond share a name, and the later one overwrites the earlier.
		OutputStream os = null;
		try {
			String path = new StringBuffer().append(logger.getLogEnvPackage().getLogConfig().getTmpLogPath()).append(File.separator).append(TRX_LOG_PATH_NAME).toString();
			File fpath = new File(path);
			if (! fpath.exists()) {
				fpath.mkdirs();
			}
			String filePath = new StringBuffer().append(path).append(File.separator).append(fileName).toString();
			File f = new File(filePath);
			os = new FileOutputStream(f);
			os.write(data.getBytes("UTF-8"));
		} catch (Exception e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
	/***
	 * gz 파일 생성 시 중복된 이름을 방지한다. <path>.gz 가 있으면 파일을 <path>-1, <path>-2 ... 로 옮긴다.
	 */
	private File renameFileForGZ(File targetFile) {
		// If a.log.gz already exists, a.log-1.gz, a.log-2.gz and so on are checked. The source is
		// renamed to the first base name whose .gz is free, and that base is returned; with no
		// clash, the file is returned unchanged.
		int count = 1;
		File srcFile = targetFile;
		String gzippedFile = new StringBuffer().append(targetFile.getPath()).append(".gz").toString();
		File tf = new File(gzippedFile);
		while (tf.exists()) {
			targetFile = new File(new StringBuffer().append(srcFile.getPath()).append("-").append(count).toString());
			count++;
			tf = new File(new StringBuffer().append(targetFile.getPath()).append(".gz").toString());
		}
		if (targetFile != srcFile) {
			srcFile.renameTo(targetFile);
		}
		return targetFile;
	}
	/***
	 * 로거의 백업을 수행한다.
	 */
	private void moveFiles() {
		// Does nothing without a bundle or logger; otherwise it calls the logger's backup.
		if (logEnvBundle == null) {
			return;
		}
		if (logEnvBundle.getLogger() == null) {
			return;
		}
		logEnvBundle.getLogger().backup();
	}
	/**
	 * The pattern has a single "s", so seconds are not zero-padded: second 5 gives one digit where
	 * second 15 gives two.
	 */
	public static SimpleDateFormat splitSDF = new SimpleDateFormat("yyyyMMddHHmmsSSS");
	/***
	 * 설정된 크기(MB)를 넘는 파일을 <U> 단위로 나누어 여러 파일로 만든다.
	 */
	private File[] splitFile(File file) {
		// The file is returned unchanged when the config or logger is missing, when no split size
		// is set, or when the file is smaller than the limit.
		DefaultConfig defaultConfig = logEnvBundle.getDefaultConfig();
		WeedsLogger weedsLogger = logEnvBundle.getLogger();
		if (defaultConfig == null || weedsLogger == null) {
			return new File[] {file};
		}
		List result = new ArrayList();
		long size = 0;
		int fileCount = 1;
		if (defaultConfig.getCheckSplitSize() <= 0) {
			return new File[] {file};
		}
		BufferedReader checkBR = null;
		OutputStream checkOS = null;
		// The configured size is in megabytes; for example, 10 gives 10485760 as the limit.
		long checkSize = defaultConfig.getCheckSplitSize() * 1024 * 1024;
		try {
			if (file.length() < checkSize) {
				return new File[] {file};
			}
			InputStream is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			checkBR = br;
			String line;
			do {
				// Parts are named path_timestamp_n, with n counting up from 1 in this call.
				File outputFile = new File(new StringBuffer().append(file.getPath()).append("_").append(splitSDF.format(new Date())).append("_").append(fileCount).toString());
				OutputStream os = new FileOutputStream(outputFile);
				checkOS = os;
				size = 0;
				// A part is closed only after the unit that reaches the limit, so it can be larger
				// than the limit by up to one unit. The size counts characters, not bytes, and
				// lines are re-encoded with the platform charset and end with "\n" only.
				while ((line = readSplitUnit(br)) != null) {
					// A unit already ends with its newline.
					os.write(line.getBytes());
					// The size counts characters of the unit, not encoded bytes.
					size += line.length();
					if (size >= checkSize) {
						break;
					}
				}
				os.close();
				checkOS = null;
				fileCount++;
				outputFile = new File(outputFile.getPath());
				// When the previous part ended because of the size limit, this loop runs again and
				// can find nothing left; the resulting empty part is deleted rather than returned.
				if (size == 0) {
					outputFile.deleteOnExit();
					outputFile.delete();
				} else {
					result.add(outputFile);
				}
			} while (line != null);
			br.close();
			checkBR = null;
		} catch (Exception e) {
			e.printStackTrace();
			int listsize = result.size();
			for (int i = 0; i < listsize; i++) {
				File f = (File) result.get(i);
				f.deleteOnExit();
				f.delete();
			}
			return new File[] {file};
		} finally {
			if (checkOS != null) {
				try {
					checkOS.close();
				} catch (Exception e) {
				}
			}
			if (checkBR != null) {
				try {
					checkBR.close();
				} catch (Exception e) {
				}
			}
		}
		// The original is deleted only after every part has been written successfully.
		file.deleteOnExit();
		file.delete();
		File[] resultFile = new File[result.size()];
		result.toArray(resultFile);
		return resultFile;
	}
	/***
	 * <U>로 시작하는 줄까지를 한 단위로 읽는다.
	 */
	private String readSplitUnit(BufferedReader br) throws Exception {
		// Collects lines up to and including the first one starting with "<U>". For example, the
		// lines "a", "b", "<U>x", "c" give "a\nb\n<U>x\n", then "c\n", then null.
		String line = null;
		String result = "";
		while ((line = br.readLine()) != null) {
			result = new StringBuffer().append(result).append(line).append("\n").toString();
			if (line.startsWith("<U>")) {
				break;
			}
		}
		// Null is returned only when end of file is reached with nothing collected; a last unit
		// without a marker is still returned.
		if (result.equals("") && line == null) {
			return null;
		}
		return result;
	}
	/***
	 * 32byte를 만족하지 않는 경우 0을 채운다. 
	 */
	private byte[] checkKey(byte[] encryptKey) {
		// Always returns 32 bytes: a 16-byte key is padded with 16 zero bytes, and a 40-byte key
		// is cut down to its first 32.
		byte[] result = new byte[32];
		int length = encryptKey.length;
		if (length > 32) {
			length = 32;
		}
		int i;
		for (i = 0; i < length; i++) {
			result[i] = encryptKey[i];
		}
		for (; i < result.length; i++) {
			result[i] = 0;
		}
		return result;
	}
	/**
	 * Standalone manual run that logs in with fixed settings, uploads one local file with the
	 * suffix "_vv" and the lock suffix, and prints the result and the server message.
	 */
	public static void main(String[] args) throws Exception {
		String targetFileName = "P:\\Projects\\Sample\\Sources\\pom.xml";
		String targetPath = "/boot/test/1";
		File targetFile = new File(targetFileName);
		NormalFtpUtil ftpUtil = new NormalFtpUtil();
		ftpUtil.login("192.168.0.189", 19100, "ftpuser", "PASSWORD_PLACEHOLDER", true);
		// 파일 처리
		ftpUtil.setBuffer(10000);
		if (! ftpUtil.cd(targetPath)) {
			ftpUtil.disconnect();
			return;
		}
		ftpUtil.setFileType(2);
		System.out.println("1");
		System.out.println("2");
		boolean isOk = ftpUtil.putWithLockInfo(targetFile.getAbsolutePath(), targetFile.getName(), "_vv", ".wal_lock", null);
		System.out.println(new StringBuffer().append(" ---> ").append(isOk).append(", ").append(ftpUtil.getMessage()).toString());
		ftpUtil.disconnect();
	}
}
