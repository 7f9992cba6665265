package edu.rendanor.cs.rise.caelus;

import edu.rendanor.cs.rise.ArchDRH.Clusterer;
import edu.rendanor.cs.rise.DesignSpace.data.DependencyType;
import edu.rendanor.cs.rise.DesignSpace.data.refProject;
import edu.rendanor.cs.rise.civitas.spreadsheet.Excel_v5;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.mimArchDRH.ArchDRHAnalyzer;
import edu.rendanor.cs.rise.pc.PcCalculator;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The analysis window: loads a DSM and runs the propagation cost and ArchDRH measures over it and
 * over the selected dependency types, compared with the reference projects, and exports it to xlsx.
 * Usage: Program DSM [REFERENCE.csv]
 */
public class Program {

	private final File dsmFile;
	private final WeightedDigraph<String> dsm;
	private final String[] types;
	private final Map<String, Integer> labels = new HashMap<String, Integer>();
	private final Map<String, refProject> references;
	private final refProject project = new refProject();

	final JTextArea results = new JTextArea(20, 70);

	/**
	 * One worker runs the jobs in turn, so their reports do not mix in the results area.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("Usage: Program DSM [REFERENCE.csv]");
			System.exit(1);
		}
		final File dsmFile = new File(args[0]);
		final WeightedDigraph<String> dsm;
		try {
			dsm = BiWeightedFileParser.load(dsmFile);
		} catch (MinosException e) {
			System.err.println("Cannot load " + dsmFile + ": " + e.getMessage());
			System.exit(1);
			return;
		}
		final String[] types = BiWeightedFileParser.dpTypes.clone();
		final Map<String, refProject> references = refProject.loadProjectInfo(args.length > 1 ? args[1] : "");
		SwingUtilities.dispatchLater(new Runnable() {
			@Override
			public void run() {
				new Program(dsmFile, dsm, types, references).window().setVisible(true);
			}
		});
	}

	Program(File dsmFile, WeightedDigraph<String> dsm, String[] types, Map<String, refProject> references) {
		this.dsmFile = dsmFile;
		this.dsm = dsm;
		this.types = types;
		this.references = references;
		for (String v : dsm.vertices())
			labels.put(v, labels.size());
		project.setName(dsmFile.getName());
		project.setSize(dsm.order());
		results.setEditable(false);
	}

	/**
	 * Propagation cost of the whole DSM and of the selection, compared with the reference projects.
	 */
	void propagationCost(DependencyType selection) {
		new PcCalculator(results, labels, project, dsm, selection.filter(dsm)).run();
		results.append(refProject.matchInfo_PC(project.getSize(), project.getPc(), references) + "\n");
	}

	/**
	 * ArchDRH measures of the whole DSM and of the selection, compared with the reference projects.
	 */
	void archDRH(DependencyType selection) {
		// The analyzer removes vertices from the graphs it gets, so each run gets new ones.
		new ArchDRHAnalyzer(results, labels, project, dsm.toDigraph(), selection.filter(dsm).toDigraph()).run();
		results.append(refProject.matchInfo_MIM(project.getSize(), project.getArchLevel(), project.getArchDepth(),
				project.getsMil(), project.getgMil(), references) + "\n");
	}

	/**
	 * Writes the DSM, clustered into its design-rule hierarchy, to the xlsx workbook.
	 */
	void export(String output) {
		new Excel_v5(output, dsm, null, Clusterer.cluster(dsm.toDigraph()), null, types).run();
	}

	private JFrame window() {
		final JList<String> typeList = new JList<String>(new SimpleListModel<String>(Arrays.asList(types)));
		typeList.setSelectionInterval(0, types.length - 1);
		JTextArea console = new JTextArea(10, 70);
		console.setEditable(false);
		System.setOut(new PrintStream(new TextAreaOutputStream(console), true));
		final JFrame frame = new JFrame(dsmFile.getName());

		JButton pc = new JButton("Propagation cost");
		pc.addActionListener(measure(typeList, false));
		JButton drh = new JButton("ArchDRH");
		drh.addActionListener(measure(typeList, true));
		JButton export = new JButton("Export xlsx\u2026");
		export.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmingFileChooser chooser = new ConfirmingFileChooser(dsmFile.getAbsoluteFile().getParentFile());
				if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
					return;
				final String output = chooser.getSelectedFile().getPath();
				worker.execute(new Runnable() {
					@Override
					public void run() {
						export(output);
					}
				});
			}
		});

		JPanel buttons = new JPanel();
		buttons.add(pc);
		buttons.add(drh);
		buttons.add(export);
		JSplitPane areas = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(results), new JScrollPane(console));
		areas.setResizeWeight(0.7);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(new JScrollPane(typeList), BorderLayout.WEST);
		frame.add(areas, BorderLayout.CENTER);
		frame.add(buttons, BorderLayout.SOUTH);
		frame.pack();
		return frame;
	}

	/**
	 * Runs one measure (ArchDRH, else propagation cost) on the worker, over the selection the list
	 * holds when the button is pressed.
	 */
	private ActionListener measure(final JList<String> typeList, final boolean archDRH) {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final DependencyType selection = selection(typeList);
				worker.execute(new Runnable() {
					@Override
					public void run() {
						if (archDRH)
							archDRH(selection);
						else
							propagationCost(selection);
					}
				});
			}
		};
	}

	/**
	 * The current dependency selection: the types selected in the list.
	 */
	private DependencyType selection(JList<String> typeList) {
		DependencyType selection = new DependencyType(types);
		for (int i = 0; i < types.length; i++)
			selection.select(i, typeList.isSelectedIndex(i));
		return selection;
	}
}
