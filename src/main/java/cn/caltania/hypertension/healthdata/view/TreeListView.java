/*
 * List view that turns flat resource records into a tree and shows it through a TreeAdapter.
 * setRes copies each record into a Node. It picks as roots the nodes whose parent id matches no
 * node's id, links parents and children by comparing ids pairwise, and then installs an adapter
 * expanded to level 2. get and getRes read back the adapter's selection and the source records.
 */
package cn.caltania.hypertension.healthdata.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ListView;

import cn.caltania.hypertension.healthdata.adapter.TreeAdapter;
import cn.caltania.hypertension.healthdata.bean.Node;
import cn.caltania.hypertension.healthdata.bean.NodeResource;

import java.util.ArrayList;
import java.util.List;

public class TreeListView extends ListView {
	protected static final String TAG = "TreeListView";
	ArrayList<Node> list;
	private List<NodeResource>res;
	ListView treelist = null;
	TreeAdapter ta = null;
	private int mScreenWidth;

	public TreeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Must run before get, since the adapter is created here; a second call rebuilds every node
	 * and replaces the adapter.
	 */
	public void setRes(Context context,List<NodeResource>res) {
		this.res=res;
		this.treelist = this;
		treelist.setFocusable(false);
		treelist.setDividerHeight(2);
		treelist.setFastScrollEnabled(true);
		List<Node> list = initNodRoot(res);
		initNode(context, list, 2);
	}

	/**
	 * Every record's curId and parentId must be non-null, as both are dereferenced below; the full
	 * node list is kept in the field while only roots are returned.
	 */
	public List<Node> initNodRoot(List<NodeResource> res) {
		list = new ArrayList<Node>();
		List<Node> rootList = new ArrayList<Node>();
		List<String> curIdList = new ArrayList<String>();
		for (int i = 0; i < res.size(); i++) {
			final NodeResource treeNode = res.get(i);
			Node node = new Node();
			node.setParentId(treeNode.getParentId());
			node.setCurId(treeNode.getCurId());
			node.setOneTotal(treeNode.getOneTotal());
			node.setOneDateInterval(treeNode.getOneDateInterval());
			node.setOneMaxSBP(treeNode.getOneMaxSBP());
			node.setOneMonth(treeNode.getOneMonth());
			node.setTwoDate(treeNode.getTwoDate());
			node.setThreeInditor(treeNode.getThreeInditor());
			node.setSbpValue(treeNode.getSbpValue());
			node.setDbpValue(treeNode.getDbpValue());
			node.setPulseValue(treeNode.getPulseValue());
			node.setTime(treeNode.getTime());
			node.setDate_time(treeNode.getDate_time());
			node.sethId(treeNode.gethId());
			node.set_id(treeNode.get_id());
			node.setMeasureType(treeNode.getMeasureType());
			list.add(node);
			curIdList.add(node.getCurId());
		}

		// 父节点不在列表中的为根节点
		for (int i = 0; i < list.size(); i++) {
			Node node = list.get(i);
			if (!curIdList.contains(node.getParentId())) {
				rootList.add(node);
			}
			// A node whose parent is present is marked shown unless its id is 7 or 11 characters
			// long, e.g. a child with a 9-character id gets isShow true.
			boolean update = curIdList.contains(node.getParentId());
			if (update && node.getCurId().length() != 7 && node.getCurId().length() != 11) {
				node.isShow = true;
			}
		}
		// 建立父子关系
		int i = 0;
		// Each pair is visited once (j starts after i) and either side may be the parent, so links
		// form in any input order; e.g. for [B with parent A, A], i=0 takes the else branch and A
		// adopts B.
		while (i < list.size()) {
			Node node = list.get(i);
			i++;
			for (int j = i; j < list.size(); j++) {
				Node n = list.get(j);
				if (n.getParentId().equals(node.getCurId())) {
					node.addNode(n);
					n.setParent(node);
				} else if (n.getCurId().equals(node.getParentId())) {
					n.addNode(node);
					node.setParent(n);
				}
			}
		}

		return rootList;
	}

	/***
	 * InitNode:
	 * 
	 * @param context
	 * @param nodes
	 * @param level
	 */
	public void initNode(Context context, List<Node> nodes, int level) {
		ta = new TreeAdapter(context, nodes);
		ta.setExpandLevel(level);
		setAdapter(ta);
	}

	public TreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 获取屏幕的宽度
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
	}

	/**
	 * Throws NullPointerException if called before setRes or initNode, because ta is still null.
	 */
	public List<Node> get() {
		return ta.getSelectedNode();
	}

	public List<NodeResource> getRes() {
		return res;
	}

}
