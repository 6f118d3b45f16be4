package dialog

/** androidx's AlertDialog.Builder under the name ChapterActionModeCallback imports. */
typealias AlertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder
