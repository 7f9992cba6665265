/*
 * Extracts a design-rule subspace from a clustered dependency graph. Given a set of rule vertices,
 * it keeps those vertices, their direct outgoing neighbors and every item of a cluster set that
 * directly holds a kept vertex. It then removes all other leaves from the clustering and drops
 * cluster sets left without children. The static run method drives this from files: it loads a
 * weighted DSM and a clustering, narrows the rules to vertices of the graph, prunes the clustering
 * in place and writes it with the matching weighted sub-DSM.
 */
package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.DesignSpace.Utilities.InputUtil;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.cluster.FileParser;
import edu.rendanor.cs.rise.minos.cluster.FileWriter;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Split {

  String outClsxName;
  /**
   * Starts as the rule vertices; getDeleted grows it into the set of vertices to keep, so calling
   * getDeleted again widens the kept set further.
   */
  Set<String> splitRules = new HashSet<String>();
  /**
   * Clustering that getInterfaceView prunes in place and getCluster returns.
   */
  Clustering root;
  Digraph<String> graph;

  public static void run(PrintStream writer, String inDsm, String inClsx, String rules_path, String outdir,
      String drspace) {
    WeightedDigraph<String> wdg = null;
    Clustering root = null;
    try {
      wdg = BiWeightedFileParser.load(new File(inDsm));
      writer.println("Load dsm from file: " + inDsm + " size:" + wdg.vertices().size());

    } catch (Exception e1) {
      writer.println("Problem loading dsm input from file: " + inDsm);
      return;
    }
    try {
      root = FileParser.load(new File(inClsx));
      writer.println("Load clsx from file: " + inClsx);

    } catch (Exception e) {
      writer.println("Problem loading clsx input from file: " + inClsx);
      return;
    }
    Set<String> rules = InputUtil.loadRules(rules_path);
    writer.println("Load split leading classes from file: " + rules_path + " size:" + rules.size());

    // Keeps only rules that are vertices of the loaded DSM.
    rules.retainAll(wdg.vertices());
    // The new Split holds the same root reference, so process prunes the loaded clustering itself
    // and the later save writes the pruned tree.
    Split mySplit = new Split(root, wdg.toDigraph(), rules);
    mySplit.process();
    Clustering sub_root = mySplit.getCluster();
    writer.println("Split going on ...");

    // Restricts the weighted DSM to the items still left in the pruned clustering.
    WeightedDigraph<String> sub_dsm = wdg.subset(sub_root.items());
    writer.println("Split out " + sub_dsm.vertices().size() + " elements");

    try {
      FileWriter.save(root, new File(outdir, drspace + ".clsx"));
      writer.println("Writer output to file: " + outdir + " " + drspace + ".clsx");

      edu.rendanor.cs.rise.minos.dsm.FileWriter.saveweighted(sub_dsm, sub_root, new File(outdir, drspace + ".dsm"));
      writer.println("Writer output to file: " + outdir + " " + drspace + ".dsm");

    } catch (MinosException e) {
      writer.println("Problem writing drspace to file: " + outdir + " " + drspace);
      return;
    }
  }

  /**
   * On a load failure the stack trace is printed and the fields not yet assigned stay null.
   */
  public Split(String inDsm, String inClsx, String outClsx) {
    File f1 = new File(inClsx);
    File f2 = new File(inDsm);
    try {
      root = FileParser.load(f1);
      graph = edu.rendanor.cs.rise.minos.dsm.FileParser.load(f2);
      this.outClsxName = outClsx;

    } catch (MinosException e) {
      e.printStackTrace();
    }

  }

  public Split(Clustering r, Digraph<String> g, String rule) {
    root = r;
    graph = g;
    splitRules.add(rule);
  }

  public Split(Clustering r, Digraph<String> g, Set<String> rule, String outClsx) {
    root = r;
    graph = g;
    splitRules.addAll(rule);
    this.outClsxName = outClsx;
  }

  public Split(Clustering r, Digraph<String> g, Set<String> rule) {
    root = r;
    graph = g;
    splitRules.addAll(rule);
  }

  /**
   * Works on a deep copy of inClsx, so the given clustering is not pruned; the rules are all items
   * of the rules clustering.
   */
  public Split(Digraph<String> dsmGraph, Clustering inClsx, Clustering rules) {
    this.root = copyCluster(inClsx, inClsx.getParent());
    this.graph = dsmGraph;
    getItems(rules);
  }

  public Clustering getCluster() {
    return root;
  }

  /**
   * Needs outClsxName, which is set only by the file-based constructor, the four-argument
   * constructor or process(String).
   */
  public void write() {

    try {
      FileWriter.save(root, new File(outClsxName));
    } catch (MinosException e) {
      e.printStackTrace();
    }
  }

  public void getInterfaceView() {

    // getDeleted runs first because it reads cluster parents from the full tree; empty sets are
    // pruned last because deletion is what empties them.
    deleteFrom(root, getDeleted());
    fomulateCluster(root);
  }

  // Keeps the rule items, their outgoing neighbors and every cluster holding one of them;
  // returns the remaining vertices.
  public Set<String> getDeleted() {
    // Example: rules {A}, edges A->B and B->C, vertices A to E, and a cluster set holding B and D.
    // B is kept as a neighbor and D as an item of B's set, so {C, E} is returned, since neighbors
    // are taken only one step from the original rules.
    Set<String> items_to_keep = new HashSet<String>();
    for (String item : splitRules) {
      Set<String> add = new HashSet<String>();
      add.addAll(this.graph.getOutgoingNeighbors(item));
      add.removeAll(splitRules);
      add.remove(null);
      items_to_keep.addAll(add);
    }
    // The new items are added after the loop, so splitRules is not modified while it is being
    // iterated.
    splitRules.addAll(items_to_keep);

    Set<ClusterSet> cand = this.getReclusterCandidate(root);
    boolean r;
    for (ClusterSet ca : cand) {
      r = false;
      for (String it : ca.items()) {
        if (splitRules.contains(it)) {
          items_to_keep.addAll(ca.items());
          r = true;
          break;
        }
      }
      if (r) {
        items_to_keep.addAll(ca.items());
      }
    }

    splitRules.addAll(items_to_keep);
    Set<String> items_to_delete = new HashSet<String>();
    for (String item : graph.vertices()) {
      if (!(splitRules.contains(item))) {
        items_to_delete.add(item);
      }
    }
    return items_to_delete;
  }

  /**
   * Rebuilds ClusterSet and ClusterItem nodes by name, with parent links pointing into the copy;
   * any other Clustering type yields null.
   */
  private Clustering copyCluster(Clustering inClsx, Clustering parent) {
    Clustering copy = null;
    if (inClsx instanceof ClusterSet) {
      copy = new ClusterSet(inClsx.getName());
      copy.setParent((ClusterSet) parent);
      for (Clustering c : inClsx) {
        ((ClusterSet) copy).addCluster(copyCluster(c, copy));
      }
    }
    if (inClsx instanceof ClusterItem) {
      copy = new ClusterItem(inClsx.getName());
      copy.setParent((ClusterSet) parent);
    }
    return copy;
  }

  private void getItems(String path) {
    File f1 = null;
    Clustering it;
    try {
      f1 = new File(path);
      it = FileParser.load(f1);
      splitRules.addAll(it.items());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void getItems(Clustering it) {
    try {

      splitRules.addAll(it.items());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Collects the leaf ClusterItems below c, or c itself when it is a leaf.
   */
  private static Set<ClusterItem> getAllItems(Clustering c) {
    Set<ClusterItem> ret = new HashSet<ClusterItem>();

    if (!(c instanceof ClusterItem)) {
      for (Clustering i : c) {
        ret.addAll(getAllItems(i));
      }
      return ret;
    }
    ret.add((ClusterItem) c);
    return ret;
  }

  /**
   * Returns the direct parent set of every leaf under c.
   */
  private static Set<ClusterSet> getReclusterCandidate(Clustering c) {
    Set<ClusterSet> ret = new HashSet<ClusterSet>();
    Set<ClusterItem> items = getAllItems(c);
    for (ClusterItem item : items) {
      if (item.getParent() == null) {
        System.out.println("parent==null");
      }
      ret.add(item.getParent());
    }

    return ret;
  }

  /**
   * Post-order: children are pruned first, so a set emptied by removing its child sets is then
   * removed by its own parent. Names are gathered before removal so that c is not changed while it
   * is iterated.
   */
  private static void fomulateCluster(Clustering c) {
    if (c instanceof ClusterSet) {
      Iterator<Clustering> it = c.iterator();
      while (it.hasNext()) {
        fomulateCluster(it.next());
      }
      Clustering items;
      Set<String> empty = new HashSet<String>();
      for (Iterator<Clustering> i = c.iterator(); i.hasNext();) {
        items = i.next();
        if (items instanceof ClusterSet && ((ClusterSet) items).clusters().size() < 1) {
          empty.add(items.getName());
        }
      }
      for (String s : empty) {
        ((ClusterSet) c).removeCluster(s);
      }
      return;
    }
    return;
  }

  /**
   * Removes matching leaves by name from each set and recurses into every other child; a leaf
   * passed as c is never removed.
   */
  private static void deleteFrom(Clustering c, Set<String> names) {
    Iterator<Clustering> it;
    Clustering items;
    Set<String> sNames;
    if (c instanceof ClusterSet) {
      sNames = new HashSet<String>();
      for (it = c.iterator(); it.hasNext();) {
        items = it.next();
        if (items instanceof ClusterItem && names.contains(items.getName())) {
          sNames.add(items.getName());
        } else {
          deleteFrom(items, names);
        }
      }
      sNames.remove(null);
      for (String s : sNames) {
        ((ClusterSet) c).removeCluster(s);
      }
    }
    return;
  }

  /**
   * Prunes the tree, then saves it to the given file.
   */
  public void process(String clsx) {
    getInterfaceView();
    outClsxName = clsx;
    write();
  }

  public void process() {
    getInterfaceView();
  }

}
