/*
 * Holds the settings bound from the ureport prefix of the Spring environment. Spring Boot fills
 * each field through its setter and accepts relaxed names such as ureport.file-store-dir, and the
 * rest of the module reads the values through the getters.
 */
package cn.ixmevo.ureport2.autoconfigure;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.unit.DataSize;

/**
 * UReport2 配置项
 */
@ConfigurationProperties(prefix = "ureport")
public class UReportProperties {

    /**
     * The three flags stay false unless a property sets them, which is what the console test sees
     * in the published settings.
     */
    private boolean debug;

    private boolean disableFileProvider;

    private boolean disableHttpSessionReportCache;

    /** 报表文件存储目录，为 null 时发布为 "" */
    private String fileStoreDir;

    /** 导入时单个文件的大小上限 */
    private DataSize importMaxFileSize = DataSize.ofMegabytes(1);

    /** 导入时整个请求的大小上限 */
    private DataSize importMaxRequestSize = DataSize.ofMegabytes(10);

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDisableFileProvider() {
        return disableFileProvider;
    }

    public void setDisableFileProvider(boolean disableFileProvider) {
        this.disableFileProvider = disableFileProvider;
    }

    public boolean isDisableHttpSessionReportCache() {
        return disableHttpSessionReportCache;
    }

    public void setDisableHttpSessionReportCache(boolean disableHttpSessionReportCache) {
        this.disableHttpSessionReportCache = disableHttpSessionReportCache;
    }

    public String getFileStoreDir() {
        return fileStoreDir;
    }

    public void setFileStoreDir(String fileStoreDir) {
        this.fileStoreDir = fileStoreDir;
    }

    public DataSize getImportMaxFileSize() {
        return importMaxFileSize;
    }

    /**
     * Spring Boot turns a string such as 1KB into 1024 bytes, and reads a bare number as bytes.
     * With 1KB, the tests show a 1024-byte upload accepted and a 1025-byte one refused.
     */
    public void setImportMaxFileSize(DataSize importMaxFileSize) {
        this.importMaxFileSize = importMaxFileSize;
    }

    public DataSize getImportMaxRequestSize() {
        return importMaxRequestSize;
    }

    /**
     * Covers the whole multipart request rather than one part, so its 10 MB default leaves room
     * for several files at the single-file default of 1 MB.
     */
    public void setImportMaxRequestSize(DataSize importMaxRequestSize) {
        this.importMaxRequestSize = importMaxRequestSize;
    }

}
