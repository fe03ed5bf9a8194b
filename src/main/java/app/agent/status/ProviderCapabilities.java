/*
 * Holds twelve immutable boolean capability flags with value-based equality, hashing and a text
 * form. The constructor lets a bit mask override chosen arguments before they are stored, so a
 * caller can pass placeholders and let the mask fix specific flags.
 */
package app.agent.status;


public final class ProviderCapabilities {

    /**
     * Final fields, set once after the mask is applied, so an instance never changes.
     */
    public final boolean abortsBeforeInterrupt;
    public final boolean configEditing;
    public final boolean diffCapable;
    public final boolean editMessages;
    public final boolean permissions;
    public final boolean fileEditing;
    public final boolean forcesQueue;
    public final boolean mcpOAuth;
    public final boolean providerModelList;
    public final boolean questions;
    public final boolean resume;
    public final boolean toolEvents;

    /**
     * Each mask bit is tested against one argument in parameter order: bits 1 to 512 and 2048
     * force their flag to false, while bit 1024 forces mcpOAuth to true. With mask 0 every
     * argument is stored as given. Example: mask 1025 (1 + 1024) stores permissions false and
     * mcpOAuth true whatever was passed, and leaves the other ten unchanged.
     */
    public ProviderCapabilities(boolean permissions, boolean questions, boolean toolEvents, boolean providerModelList, boolean resume, boolean forcesQueue, boolean abortsBeforeInterrupt, boolean editMessages, boolean diffCapable, boolean configEditing, boolean mcpOAuth, boolean fileEditing, int mask) {
        if ((mask & 1) != 0) {
            permissions = false;
        }
        if ((mask & 2) != 0) {
            questions = false;
        }
        if ((mask & 4) != 0) {
            toolEvents = false;
        }
        if ((mask & 8) != 0) {
            providerModelList = false;
        }
        if ((mask & 16) != 0) {
            resume = false;
        }
        if ((mask & 32) != 0) {
            forcesQueue = false;
        }
        if ((mask & 64) != 0) {
            abortsBeforeInterrupt = false;
        }
        if ((mask & 128) != 0) {
            editMessages = false;
        }
        if ((mask & 256) != 0) {
            diffCapable = false;
        }
        if ((mask & 512) != 0) {
            configEditing = false;
        }
        if ((mask & 1024) != 0) {
            mcpOAuth = true;
        }
        if ((mask & 2048) != 0) {
            fileEditing = false;
        }
        this.permissions = permissions;
        this.questions = questions;
        this.toolEvents = toolEvents;
        this.providerModelList = providerModelList;
        this.resume = resume;
        this.forcesQueue = forcesQueue;
        this.abortsBeforeInterrupt = abortsBeforeInterrupt;
        this.editMessages = editMessages;
        this.diffCapable = diffCapable;
        this.configEditing = configEditing;
        this.mcpOAuth = mcpOAuth;
        this.fileEditing = fileEditing;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProviderCapabilities)) {
            return false;
        }
        ProviderCapabilities that = (ProviderCapabilities) other;
        // Equal only when all twelve flags match; a null or another type yields false through the
        // instanceof test.
        if (this.permissions != that.permissions || this.questions != that.questions || this.toolEvents != that.toolEvents || this.providerModelList != that.providerModelList || this.resume != that.resume || this.forcesQueue != that.forcesQueue || this.abortsBeforeInterrupt != that.abortsBeforeInterrupt || this.editMessages != that.editMessages || this.diffCapable != that.diffCapable || this.configEditing != that.configEditing || this.mcpOAuth != that.mcpOAuth || this.fileEditing != that.fileEditing) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the flags in constructor parameter order with the usual multiply-by-31 step, so
        // equal objects hash alike; Boolean.hashCode gives 1231 for true and 1237 for false, and
        // fileEditing is added last after the final multiply.
        int result = Boolean.hashCode(this.permissions) * 31;
        return Boolean.hashCode(this.fileEditing) + ((((((((((result + Boolean.hashCode(this.questions)) * 31 + Boolean.hashCode(this.toolEvents)) * 31 + Boolean.hashCode(this.providerModelList)) * 31 + Boolean.hashCode(this.resume)) * 31 + Boolean.hashCode(this.forcesQueue)) * 31 + Boolean.hashCode(this.abortsBeforeInterrupt)) * 31 + Boolean.hashCode(this.editMessages)) * 31 + Boolean.hashCode(this.diffCapable)) * 31 + Boolean.hashCode(this.configEditing)) * 31 + Boolean.hashCode(this.mcpOAuth)) * 31;
    }

    public final String toString() {
        // Lists the flags in constructor parameter order.
        return "RuntimeCapabilities(permissions=" + this.permissions + ", questions=" + this.questions + ", toolEvents=" + this.toolEvents + ", providerModelList=" + this.providerModelList + ", resume=" + this.resume + ", forcesQueue=" + this.forcesQueue + ", abortsBeforeInterrupt=" + this.abortsBeforeInterrupt + ", editMessages=" + this.editMessages + ", diffCapable=" + this.diffCapable + ", configEditing=" + this.configEditing + ", mcpOAuth=" + this.mcpOAuth + ", fileEditing=" + this.fileEditing + ")";
    }
}
