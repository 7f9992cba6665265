package edu.rendanor.cs.rise.caelus;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * A JFileChooser that confirms the overwrite operation if the selected file already exists.
 */
public class ConfirmingFileChooser extends JFileChooser {

	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 10L;

	/**
	 * Creates a ConfirmingFileChooser using the given {@link javax.swing.filechooser.FileSystemView FileSystemView}.
	 * 
	 * @param fsv
	 *            the {@code FileSystemView} to use
	 */
	public ConfirmingFileChooser(FileSystemView fsv) {
		super(fsv);
	}

	/**
	 * Creates a {@code JFileChooser} pointing to the user's home directory.
	 */
	public ConfirmingFileChooser() {
		super();
	}

	/**
	 * Creates a {@code JFileChooser} using an existing {@link java.io.File File} as the default directory. This
	 * default gets passed into the {@link javax.swing.filechooser.FileSystemView FileSystemView}.
	 * 
	 * @param currentDirectory
	 *            a {@link java.io.File File} object specifying the directory to point to
	 */
	public ConfirmingFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	/**
	 * Creates a {@code JFileChooser} using a {@link javax.swing.filechooser.FileSystemView FileSystemView} as a source
	 * for {@link javax.swing.filechooser.FileSystemView FileSystemView} information.
	 * 
	 * @param currentDirectory
	 *            a {@link java.io.File File} object specifying the directory to point to
	 * @param fsv
	 *            the {@link javax.swing.filechooser.FileSystemView FileSystemView} to use
	 */
	public ConfirmingFileChooser(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
	}

	/**
	 * Creates a {@code JFileChooser} using the specified path.
	 * 
	 * @param currentDirectoryPath
	 *            a {@code String} giving the path to a file or directory
	 * @param fsv
	 *            the {@link javax.swing.filechooser.FileSystemView FileSystemView} to use
	 */
	public ConfirmingFileChooser(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
	}

	/**
	 * Creates a {@code JFileChooser} using the specified path.
	 * 
	 * @param currentDirectoryPath
	 *            a {@code String} giving the path to a file or directory
	 */
	public ConfirmingFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	/**
	 * @see javax.swing.JFileChooser#approveSelection()
	 */
	@Override
	public void approveSelection() {
		// A null selection or a file that does not exist yet is approved without asking. Only an
		// existing file needs confirmation.
		File selected = getSelectedFile();
		if (selected == null || !selected.exists()) {
			super.approveSelection();
		} else {
			// The dialog is modal and parented to this chooser, so it is shown over the chooser
			// while the user decides.
			int confirm = JOptionPane.showConfirmDialog(this, "File '" + selected.getName() + "' already exists."
					+ " Do you want to overwrite it?", "Overwrite existing file?", JOptionPane.YES_NO_OPTION);
			// Any answer other than YES leaves the selection unapproved and the chooser open. This
			// includes NO and closing the dialog (CLOSED_OPTION), so the user can pick another
			// name.
			if (confirm == JOptionPane.YES_OPTION) {
				super.approveSelection();
			}
		}
	}

}
