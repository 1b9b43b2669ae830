<%@ page contentType="text/plain; charset=UTF-8" %><%
String userId = request.getParameter("userId");
if (userId != null) session.setAttribute("userId", userId);
%>hello <%= request.getParameter("name") %>
