package com.telravo.library;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The P2P engine's upload log: each line carries the level, source position, user id and ip set
 * through P2P.setLogInterface. Lines are appended to the file named there; before a file is named
 * they go to {@link Logger2}.
 */
final class MazuLogger {

    private static final MazuLogger INSTANCE = new MazuLogger();

    private String filePath;

    private String userId;

    private String userIp;

    private MazuLogger() {
    }

    static MazuLogger getInstance() {
        return INSTANCE;
    }

    synchronized void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    synchronized void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    /** A fresh id that ties the lines of one operation together. */
    String getRandomLogId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    synchronized void log(int level, String fileName, String lineNo, String info) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = String.format(Locale.US, "%s [%d] %s:%s uid=%s ip=%s %s",
                time, level, fileName, lineNo, userId, userIp, info);
        if (filePath == null || filePath.isEmpty()) {
            Logger2.log(line);
            return;
        }
        try (Writer writer = new FileWriter(filePath, true)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            Logger2.logException(e);
        }
    }
}
