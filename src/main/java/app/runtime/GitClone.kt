package app.runtime

/**
 * Clones [url] with git in the rootfs into /workspace, in the folder git names after the
 * repository ("https://github.com/o/app.git" gives /workspace/app). GitHub's credential prompt is
 * answered with the signed-in account's token (GITHUB_TOKEN of the runtime's environment), so the
 * user's private repositories clone too. The folder is the result's serverPath once git succeeds.
 */
fun CommandRunner.cloneRepository(url: String): GitCloneResult {
    val folder = url.trim().trimEnd('/').removeSuffix("/.git").substringAfterLast('/').substringAfterLast(':').removeSuffix(".git")
    val credentials = "credential.helper=!f() { test \"\$1\" = get && echo username=x-access-token && echo \"password=\$GITHUB_TOKEN\"; }; f"
    val command = "git -c " + RuntimeCommands.shellQuote(credentials) + " clone -- " + RuntimeCommands.shellQuote(url.trim()) + " " + RuntimeCommands.shellQuote(folder)
    val result = execute(command, 600L, "/workspace")
    return GitCloneResult(result.exitCode, if (result.exitCode == 0) "/workspace/$folder" else null, result.output)
}
