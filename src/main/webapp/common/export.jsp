<%@ page contentType="text/html;charset=utf-8" import="cn.js.icode.common.FileExportBean" %>
<%
	request.setCharacterEncoding("utf-8");
	FileExportBean bean = new FileExportBean(pageContext);
	bean.process();
%>
<html>
<head><title>导出</title></head>
<body>
<% if (bean.getMessage() != null) { %>
	<p><%= bean.getMessage() %></p>
<% } %>
<% if (bean.needSelect) { %>
	<form method="post" action="export.jsp">
		<input type="hidden" name="key" value="<%= bean.key %>">
<% for (int i = 0; i < bean.titles.length; i++) { %>
		<label><input type="checkbox" name="selectFields" value="<%= bean.fields[i] %>" checked><%= bean.titles[i] %></label>
<% } %>
		<input type="submit" value="导出">
	</form>
<% } %>
<% if (bean.fileName != null) { %>
	<a href="download?file=<%= bean.fileName[0] %>&name=<%= bean.fileName[1] %>">下载</a>
<% } %>
</body>
</html>
