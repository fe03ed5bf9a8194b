/*
 * Loads on-disk runtime state under the client's baseDir, with mode choosing the task. Mode 0
 * builds an InstalledRuntime from environment/rootfs, metadata.json and an extracted rootfs, and
 * returns null when any required piece is missing or fails. Mode 1 returns only the parsed
 * metadata, or null. Any other mode hands environment, environment.rollback and metadata.json to
 * CodexClient.activateRollback and returns its result. Failures in reading, decoding or extraction
 * are caught and turned into null rather than thrown.
 */
package app.runtime;

import app.agent.status.AgentId;
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata;
import java.io.File;
import kotlin.Result;
import kotlin.jvm.functions.Function0;

public final class RuntimeStateLoader implements Function0 {

    public final int mode;
    public final CodexClient writer;

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                final ProcessPaths containerResult;
                final LocalRuntimeMetadata metadata;
                final File environmentDir = new File(this.writer.baseDir, "environment");
                // recoverEnvironment runs before any existence check, so the checks below see the
                // directory as that call leaves it.
                CodexClient.recoverEnvironment(environmentDir);
                final File metadataFile = new File(this.writer.baseDir, "metadata.json");
                final File openCodeBinaryResult = new File(environmentDir, "rootfs");
                // Both metadata.json as a regular file and rootfs as a directory are required; if
                // either is missing, null is returned before the file is read.
                if (!metadataFile.isFile()) {
                    return null;
                }
                if (!openCodeBinaryResult.isDirectory()) {
                    return null;
                }
                Object metadataResult;
                // Any Throwable from reading or decoding becomes a Result failure, which the next
                // step maps to null. For example, malformed JSON makes the whole load return null.
                try {
                    final String metadataText = kotlin.io.FilesKt.readText(metadataFile, kotlin.text.Charsets.UTF_8);
                    metadataResult = this.writer.json.decodeFromString(LocalRuntimeMetadata.Companion.serializer(), metadataText);
                } catch (final Throwable caughtException) {
                    metadataResult = kotlin.ResultKt.createFailure(caughtException);
                }
                metadata = (LocalRuntimeMetadata) (metadataResult instanceof Result.Failure ? null : metadataResult);
                if (metadata == null) {
                    return null;
                } else {
                    Object containerResultResult;
                    try {
                        // Extraction runs on every mode-0 load that gets this far, and only after
                        // the metadata has decoded. A throw here also yields null.
                        containerResultResult = new RootfsExtractor(this.writer.context, this.writer.baseDir, this.writer.deviceAbi).extract();
                    } catch (final Throwable caughtException) {
                        containerResultResult = kotlin.ResultKt.createFailure(caughtException);
                    }
                    containerResult = (ProcessPaths) (containerResultResult instanceof Result.Failure ? null : containerResultResult);
                    if (containerResult == null) {
                        return null;
                    }
                }
                File openCodeBinaryResultResult;
                // The opencode binary is optional. If usr/local/bin/opencode is not a regular
                // file, the binary slot is null but the runtime is still returned.
                final File openCodeBinaryResult_ = new File(openCodeBinaryResult, "usr/local/bin/opencode");
                if (openCodeBinaryResult_.isFile()) {
                    openCodeBinaryResultResult = openCodeBinaryResult_;
                } else {
                    openCodeBinaryResultResult = null;
                }
                final File antigravityRootfsResult = new File(environmentDir, "antigravity-rootfs");
                File antigravityRootfs;
                // The antigravity rootfs is kept only when metadata.has(AgentId.ANTIGRAVITY) is
                // true and the directory exists. Metadata without that agent gives null even if
                // the directory is present.
                if (metadata.has(AgentId.ANTIGRAVITY)) {
                    if (antigravityRootfsResult.isDirectory()) {
                        antigravityRootfs = antigravityRootfsResult;
                    } else {
                        antigravityRootfs = null;
                    }
                } else {
                    antigravityRootfs = null;
                }
                // The third argument is the rootfs directory itself; the fourth is the binary file
                // or null.
                return new InstalledRuntime(metadata, containerResult, openCodeBinaryResult, openCodeBinaryResultResult, antigravityRootfs);
            }
            case 1: {
                final LocalRuntimeMetadata metadataResult;
                final File metadataFile = new File(this.writer.baseDir, "metadata.json");
                if (!metadataFile.isFile()) {
                    return null;
                }
                Object metadataResultResult;
                try {
                    final String metadataText = kotlin.io.FilesKt.readText(metadataFile, kotlin.text.Charsets.UTF_8);
                    metadataResultResult = this.writer.json.decodeFromString(LocalRuntimeMetadata.Companion.serializer(), metadataText);
                } catch (final Throwable caughtException) {
                    metadataResultResult = kotlin.ResultKt.createFailure(caughtException);
                }
                // Unlike mode 0, this mode does not check the rootfs directory and does not
                // extract anything.
                metadataResult = (LocalRuntimeMetadata) (metadataResultResult instanceof Result.Failure ? null : metadataResultResult);
                return metadataResult;
            }
            default: {
                final File runtimeFile = new File(this.writer.baseDir, "environment");
                final File rollbackDir = new File(this.writer.baseDir, "environment.rollback");
                final File metadataFile = new File(this.writer.baseDir, "metadata.json");
                return CodexClient.activateRollback(runtimeFile, rollbackDir, metadataFile);
            }
        }
    }

    public RuntimeStateLoader(final CodexClient writer, final int mode) {
        super();
        this.mode = mode;
        this.writer = writer;
    }
}
