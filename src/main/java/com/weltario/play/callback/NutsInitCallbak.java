package com.weltario.play.callback;

/**
 * Reports, as one boolean, whether initialization completed successfully.
 */
public interface NutsInitCallbak {
    void initComplete(boolean successful);
}
