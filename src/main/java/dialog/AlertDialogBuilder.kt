package dialog

/** androidx's AlertDialog.Builder under the name OfflineChaptersActionModeCallback imports. */
typealias AlertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder
