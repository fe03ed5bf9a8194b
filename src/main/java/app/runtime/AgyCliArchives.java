/*
 * Holds two fixed AntigravityAsset values that differ only in target architecture.
 */
package app.runtime;

// Prebuilt CLI release archives, one per CPU architecture
public abstract class AgyCliArchives {
   /**
    * Each asset takes a file name, its download location and two further fixed values, and these
    * must be changed together.
    */
   public static final AntigravityAsset linuxArm64Archive = new AntigravityAsset("agy_cli_linux_arm64.tar.gz", "https://github.com/google-antigravity/antigravity-cli/releases/download/1.5.13/agy_cli_linux_arm64.tar.gz", "36596ad8038531fd75f0e97b5ba8967a30f2fd67f8d9c61959d2e4761d7b215f", 91596782L);
   public static final AntigravityAsset linuxX64Archive = new AntigravityAsset("agy_cli_linux_x64.tar.gz", "https://github.com/google-antigravity/antigravity-cli/releases/download/1.5.13/agy_cli_linux_x64.tar.gz", "7fa9cc6df0d09562693d637c406a86c1b0f52ab3364714b1fd2d79cc6060d4b2", 100548668L);
}
